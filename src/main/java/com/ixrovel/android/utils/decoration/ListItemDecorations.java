package com.ixrovel.android.utils.decoration;

public class ListItemDecorations {
}
