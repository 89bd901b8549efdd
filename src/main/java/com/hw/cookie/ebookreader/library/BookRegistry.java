package com.hw.cookie.ebookreader.library;

public interface BookRegistry {
}
