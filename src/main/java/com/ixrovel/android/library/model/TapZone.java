/*
 * The five zones a tap on the page can fall into.
 */
package com.ixrovel.android.library.model;

/**
 * The part of the reader's page a tap falls in; each zone has its own configurable action.
 */
public enum TapZone {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    CENTER
}
