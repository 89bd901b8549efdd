package com.hw.cookie.ebookreader.model;

public class NavigationItem {
}
