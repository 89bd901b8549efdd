package com.hw.cookie.dictionary.model;

public class DictionaryLoadingException extends Exception {
}
