package com.hw.cookie.dictionary.embedded;

public class EmbeddedDictionary {
}
