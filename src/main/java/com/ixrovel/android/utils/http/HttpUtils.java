package com.ixrovel.android.utils.http;

public class HttpUtils {
}
