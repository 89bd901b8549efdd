package com.hw.cookie.ebookreader.service;

/** Gives the reader engine that opens a book (set up by the library data manager). */
public interface BookReaderProvider {
}
