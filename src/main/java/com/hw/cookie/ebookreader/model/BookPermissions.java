/*
 * Wraps a DRM rights bit mask; zero always gives the shared NONE, and other masks give a new
 * object on each call.
 */
package com.hw.cookie.ebookreader.model;

/**
 * The rights a book's DRM grants (print, copy...), kept as the bit mask stored in the
 * document.permissions column.
 */
public final class BookPermissions {

    public static final BookPermissions NONE = new BookPermissions(0);

    public final int value;

    private BookPermissions(int value) {
        this.value = value;
    }

    public static BookPermissions fromValue(int value) {
        return value == 0 ? NONE : new BookPermissions(value);
    }
}
