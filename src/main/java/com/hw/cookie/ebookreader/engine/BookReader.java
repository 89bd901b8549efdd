package com.hw.cookie.ebookreader.engine;

public interface BookReader {
}
