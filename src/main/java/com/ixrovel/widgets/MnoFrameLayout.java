package com.ixrovel.widgets;

public class MnoFrameLayout {
}
