package com.ixrovel.android.utils.share;

public class ShareUtils {
}
