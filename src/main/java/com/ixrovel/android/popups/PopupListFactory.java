/*
 * Template for anchored balloon menus. Subclasses supply the empty menu and turn each raw item
 * into a BrushStyle, while show fixes the order: create, fill, then display.
 */
package com.ixrovel.android.popups;

import android.content.Context;
import android.view.View;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

/**
 * Makes a balloon popup menu of entries, anchored on a view.
 */
public abstract class PopupListFactory {
    protected final View view;
    private final Object[] items;

    protected PopupListFactory(View view, Object[] items) {
        this.view = view;
        this.items = items;
    }

    protected final Context getContext() {
        return view.getContext();
    }

    /** Shows the menu of the entries. @return the menu shown */
    public final BalloonPopupMenu show() {
        BalloonPopupMenu menu = createMenu();
        // Items are added in array order before the menu is shown, so it appears once with the
        // full list.
        for (Object item : items) {
            menu.addItem(createItem(item));
        }
        menu.show();
        return menu;
    }

    protected abstract BrushStyle createItem(Object item);

    protected abstract BalloonPopupMenu createMenu();
}
