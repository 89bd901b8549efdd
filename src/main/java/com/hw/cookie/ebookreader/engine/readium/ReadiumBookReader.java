package com.hw.cookie.ebookreader.engine.readium;

public class ReadiumBookReader {
}
