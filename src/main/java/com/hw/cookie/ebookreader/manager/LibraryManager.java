package com.hw.cookie.ebookreader.manager;

public interface LibraryManager {
}
