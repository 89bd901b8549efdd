package com.hw.cookie.ebookreader.store;

/** Keeps the layout (display options) of the books, as the library services hand it out. */
public interface LayoutStore {
}
