package com.hw.cookie.dictionary.db;

public class DictionaryDatabase {
}
