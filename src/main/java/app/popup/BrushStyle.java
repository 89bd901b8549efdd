/*
 * Holds one popup menu item. The title, icon and click listener are fixed at construction, while
 * the selected flag, view id, data and container view stay public and writable, so menu code can
 * update them after building.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An item of a {@link BalloonPopupMenu}: title, icon, click listener and selected flag, with the
 * view it is shown in once the menu is built.
 */
public class BrushStyle {
    public final String title;
    public final Drawable icon;
    public boolean selected;
    public final View.OnClickListener onClickListener;
    /** The id given to the item's view. */
    public int id = View.NO_ID;
    /** Values the item stands for (for instance of a check box list), or null. */
    public Object data;
    /** The item's view, once the menu is built. */
    public View container;

    public BrushStyle(String title, Drawable icon, boolean selected, View.OnClickListener onClickListener) {
        this.title = title;
        this.icon = icon;
        this.selected = selected;
        this.onClickListener = onClickListener;
    }

    /**
     * Only stores the reference; the id field is not applied to the view here.
     */
    public void setContainer(View container) {
        this.container = container;
    }
}
