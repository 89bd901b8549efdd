package com.hw.cookie.ebookreader.model;

public enum RenderMode {
}
