package com.hw.cookie.ebookreader.engine.bitmap;

public class BitmapContentIterator {
}
