/*
 * A list item that carries an array of data values with its title, icon and color; build makes the
 * base style, then attaches the array as its data.
 */
package com.ixrovel.android.popups;

import android.content.Context;

import app.popup.BrushStyle;

public final class DataItem<T> extends ListItemBase {
    private final T[] items;

    private DataItem(int titleId, int iconId, int color, T... items2) {
        super(titleId, iconId, color);
        this.items = items2;
    }

    public static <T> DataItem<T> create(int titleId, int iconId, int color, T... data) {
        return new DataItem<>(titleId, iconId, color, data);
    }

    @Override // com.ixrovel.android.popups.ListItemBase
    public final BrushStyle build(Context context) {
        BrushStyle style = super.build(context);
        // The array itself is assigned, not copied; checkbox rows later use it as their tag and
        // selection values.
        style.data = this.items;
        return style;
    }
}
