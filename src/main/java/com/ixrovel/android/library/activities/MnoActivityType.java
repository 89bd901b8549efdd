/*
 * Names the screen kinds; since the last tab is stored by name, renaming a constant breaks reading
 * a stored value.
 */
package com.ixrovel.android.library.activities;

/**
 * The app's screens (tabs) a screen or an opened book comes from; stored by name as the last tab.
 */
public enum MnoActivityType {
    Home,
    Library,
    Note,
    WebStore,
    Catalogs,
    Shortcut,
    Other
}
