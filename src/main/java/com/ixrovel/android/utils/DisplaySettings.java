package com.ixrovel.android.utils;

public class DisplaySettings {
}
