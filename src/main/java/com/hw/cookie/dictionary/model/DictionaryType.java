package com.hw.cookie.dictionary.model;

public enum DictionaryType {
    WEB, EMBEDDED, APPLICATION;
}
