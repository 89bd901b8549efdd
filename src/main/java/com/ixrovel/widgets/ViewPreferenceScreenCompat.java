package com.ixrovel.widgets;

public class ViewPreferenceScreenCompat {
}
