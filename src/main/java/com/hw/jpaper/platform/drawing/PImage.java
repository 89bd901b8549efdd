package com.hw.jpaper.platform.drawing;

public interface PImage {
}
