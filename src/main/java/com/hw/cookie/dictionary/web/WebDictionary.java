package com.hw.cookie.dictionary.web;

public class WebDictionary {
}
