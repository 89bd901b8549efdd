package com.ixrovel.android.utils;

public class StorageUtils2 {
}
