package com.hw.cookie.ebookreader.service;

public interface BookReaderProvider {
}
