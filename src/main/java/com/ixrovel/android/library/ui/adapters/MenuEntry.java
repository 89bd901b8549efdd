/*
 * Holds what one menu entry needs: its title text, action id and click listener.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.MenuItem;

public final class MenuEntry {

    /**
     * Title
     */
    public String title;

    /**
     * Action ID
     */
    public int actionId;

    /**
     * Menu item click listener
     */
    public MenuItem.OnMenuItemClickListener clickListener;

    /**
     * Resolves the title string once here, so the entry keeps that text whatever happens to the
     * context later.
     */
    public MenuEntry(Context context, @StringRes int titleRes, int actionId, MenuItem.OnMenuItemClickListener clickListener) {
        this(context.getString(titleRes), actionId, clickListener);
    }

    private MenuEntry(String title, int actionId, MenuItem.OnMenuItemClickListener clickListener) {
        this.title = title;
        this.actionId = actionId;
        this.clickListener = clickListener;
    }
}
