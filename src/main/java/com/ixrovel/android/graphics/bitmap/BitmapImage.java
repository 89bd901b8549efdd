package com.ixrovel.android.graphics.bitmap;

public class BitmapImage {
}
