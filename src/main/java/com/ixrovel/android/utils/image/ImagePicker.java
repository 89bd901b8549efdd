package com.ixrovel.android.utils.image;

public class ImagePicker {
}
