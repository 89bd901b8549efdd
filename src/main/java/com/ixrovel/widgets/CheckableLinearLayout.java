package com.ixrovel.widgets;

public class CheckableLinearLayout {
}
