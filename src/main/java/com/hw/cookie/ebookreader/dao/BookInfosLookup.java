package com.hw.cookie.ebookreader.dao;

public interface BookInfosLookup {
}
