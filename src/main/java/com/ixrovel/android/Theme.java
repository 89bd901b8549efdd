/*
 * Two choices; no behaviour is attached to either value here.
 */
package com.ixrovel.android;

/**
 * The app's colour themes.
 */
public enum Theme {
    LIGHT, DARK
}
