/*
 * Base for popup menu entries. Subclasses pass a title string resource, an icon drawable resource
 * and a tint color, and build turns these into a BrushStyle.
 */
package com.ixrovel.android.popups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;

import app.popup.BrushStyle;

/**
 * An entry of a popup list: its title, its icon tinted in its color.
 */
public class ListItemBase {
    protected final int titleId;
    protected final int iconId;
    protected final int color;

    protected ListItemBase(int titleId, int iconId, int color) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.color = color;
    }

    /** @return the menu item of the entry (its id is the title's) */
    public BrushStyle build(Context context) {
        // An iconId of 0 means no icon; the drawable lookup may also give null, and in both cases
        // the entry is built without an icon.
        Drawable icon = iconId == 0 ? null : AppCompatResources.getDrawable(context, iconId);
        if (icon != null) {
            // mutate comes before wrapping and tinting, so the tint stays on this drawable instead
            // of the state it shares with other drawables from the same resource.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, color);
        }
        BrushStyle style = new BrushStyle(context.getString(titleId), icon, false, null);
        style.id = titleId;
        return style;
    }
}
