package com.hw.cookie.ebookreader.service;

public class BookCollection {
}
