package com.hw.cookie.ebookreader.engine.adobe;

public enum DRMErrorType {
}
