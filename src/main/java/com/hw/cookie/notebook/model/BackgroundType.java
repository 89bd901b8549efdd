/*
 * The two sketch background kinds, each with the fixed number stored for it.
 */
package com.hw.cookie.notebook.model;

/**
 * Background of a sketch; {@link #id} is the value kept in note.background_type.
 */
public enum BackgroundType {
    NONE(0), IMAGE(1);

    public final int id;

    BackgroundType(int id) {
        this.id = id;
    }
}
