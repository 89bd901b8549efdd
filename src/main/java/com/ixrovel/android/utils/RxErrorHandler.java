package com.ixrovel.android.utils;

public class RxErrorHandler {
}
