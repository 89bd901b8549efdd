package com.ixrovel.android.utils;

public class AppHelper {
}
