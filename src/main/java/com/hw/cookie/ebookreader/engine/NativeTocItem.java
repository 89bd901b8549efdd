package com.hw.cookie.ebookreader.engine;

public class NativeTocItem {
}
