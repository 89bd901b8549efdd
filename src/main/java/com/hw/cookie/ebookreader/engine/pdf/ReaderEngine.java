package com.hw.cookie.ebookreader.engine.pdf;

public class ReaderEngine {
}
