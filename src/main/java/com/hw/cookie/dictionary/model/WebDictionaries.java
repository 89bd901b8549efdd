package com.hw.cookie.dictionary.model;

public enum WebDictionaries {
    GOOGLE, WIKIPEDIA, WIKTIONARY;
}
