/*
 * Static view helpers. The visibility setters have many names but only three outcomes (VISIBLE,
 * GONE, INVISIBLE), and all go through one private null check. There are also helpers for
 * listeners, backgrounds, tints and menus, plus keyboard hiding, view size, and theme attribute
 * lookups that share one resolve step. Most public names are aliases of one real implementation,
 * so a change in behaviour belongs in that implementation.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Null-safe helpers for views, menu items and theme attributes. A null view or item is ignored.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The only place the visibility setters touch the view, and the place where null is dropped.
     */
    private static void visibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisible(View view) {
        visibility(view, View.VISIBLE);
    }

    /** VISIBLE when shown, GONE otherwise. */
    public static void setVisible(View view, boolean shown) {
        // GONE frees the view's space in the layout, unlike INVISIBLE.
        visibility(view, shown ? View.VISIBLE : View.GONE);
    }

    public static void setGone(View view) {
        visibility(view, View.GONE);
    }

    public static void setInvisible(View view) {
        visibility(view, View.INVISIBLE);
    }

    /**
     * This name and the next three are aliases of setVisible(View, boolean).
     */
    public static void setShown(View view, boolean shown) {
        setVisible(view, shown);
    }

    public static void setVisibleOrGone(View view, boolean shown) {
        setVisible(view, shown);
    }

    public static void setVisibleIf(View view, boolean shown) {
        setVisible(view, shown);
    }

    public static void setVisibility(View view, boolean shown) {
        setVisible(view, shown);
    }

    /** VISIBLE when shown, INVISIBLE otherwise (the view keeps its place). */
    public static void setVisibleOrInvisible(View view, boolean shown) {
        visibility(view, shown ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setVisibleOrHidden(View view, boolean shown) {
        setVisibleOrInvisible(view, shown);
    }

    /** Switches between VISIBLE and GONE. */
    public static void toggleVisibility(View view) {
        if (view != null) {
            // Anything not VISIBLE counts as hidden, INVISIBLE included. So an INVISIBLE view
            // becomes VISIBLE, and a VISIBLE one becomes GONE, never INVISIBLE.
            setVisible(view, !isVisible(view));
        }
    }

    public static boolean isVisible(View view) {
        // Checks only the view's own flag; a visible view inside a hidden parent still gives true.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Takes the Checkable interface, so any checkable widget works, not just a CheckBox.
     */
    public static void setChecked(Checkable view, boolean checked) {
        if (view != null) {
            view.setChecked(checked);
        }
    }

    public static void setTag(View view, Object tag) {
        if (view != null) {
            view.setTag(tag);
        }
    }

    public static void setProgress(ProgressBar bar, int progress) {
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    /** Sets the text of a TextView. */
    public static void setText(View view, CharSequence text) {
        // Apart from null, any view that isn't a TextView is skipped without notice; Button and
        // EditText are TextViews and do qualify.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** Sets the text and shows the view, or hides it (GONE) when the text is empty. */
    public static void setTextOrGone(View view, CharSequence text) {
        // Null and "" both hide the view; whitespace alone counts as text and shows it.
        boolean shown = text != null && text.length() > 0;
        // When the view is hidden, its old text stays in place.
        if (shown) {
            setText(view, text);
        }
        setVisible(view, shown);
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * A row of buttons: each view of the row gets the listener, which tells them apart by id or tag.
     * (A view found by the generic findViewById is given to the View form by a cast.)
     */
    public static void setOnClickListener(ViewGroup row, View.OnClickListener listener) {
        // Only the direct children get the listener, not deeper descendants or the group itself.
        if (row != null) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(listener);
            }
        }
    }

    /**
     * This name and setOnClick forward to the View form.
     */
    public static void setClickListener(View view, View.OnClickListener listener) {
        setOnClickListener(view, listener);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        setOnClickListener(view, listener);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * The int is a drawable resource id; a colour int goes to setBackgroundColor instead.
     */
    public static void setBackground(View view, int drawableId) {
        if (view != null) {
            view.setBackgroundResource(drawableId);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setDrawable(ImageView view, int drawableId) {
        if (view != null) {
            // AppCompatResources can inflate vector drawables on older platform versions too.
            view.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), drawableId));
        }
    }

    /** Mirrors the view horizontally, or restores it. */
    public static void setMirrored(View view, boolean mirrored) {
        if (view != null) {
            // A negative X scale flips the view around its pivot, which by default is its centre.
            view.setScaleX(mirrored ? -1f : 1f);
        }
    }

    public static void setItemVisible(MenuItem item, boolean visible) {
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Shows or hides a menu item (or a view). Typed Object so that a call on a generic
     * findViewById result stays unambiguous.
     */
    public static void setVisible(Object target, boolean visible) {
        // MenuItem is tested before View. Any other object, and null, is ignored.
        if (target instanceof MenuItem) {
            setItemVisible((MenuItem) target, visible);
        } else if (target instanceof View) {
            setVisible((View) target, visible);
        }
    }

    /**
     * This name and setMenuItemVisible are aliases of setItemVisible.
     */
    public static void setItemShown(MenuItem item, boolean visible) {
        setItemVisible(item, visible);
    }

    public static void setMenuItemVisible(MenuItem item, boolean visible) {
        setItemVisible(item, visible);
    }

    /** Tints the drawable itself (shared instances change too). */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colour, so icon shapes stay
            // intact.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tint(Drawable drawable, int color) {
        tintDrawable(drawable, color);
    }

    /** Tints the image shown by the view. */
    public static void tint(ImageView view, int color) {
        if (view != null) {
            // The filter goes on the ImageView, not the drawable, so other users of the same
            // drawable are unchanged.
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * This name, tintImage and setImageTint all forward to tint(ImageView, int).
     */
    public static void setTint(ImageView view, int color) {
        tint(view, color);
    }

    public static void tintImage(ImageView view, int color) {
        tint(view, color);
    }

    public static void setImageTint(ImageView view, int color) {
        tint(view, color);
    }

    /** Tints the icon of every item of the menu. */
    public static void tintMenu(Menu menu, int color) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            // Items without an icon give null, which tintDrawable skips.
            tintDrawable(menu.getItem(i).getIcon(), color);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view must be attached; flag 0 hides the
            // keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The view's size as a rectangle at (0, 0); before its first layout (a list row being bound),
     * the size its layout gives it.
     */
    public static Rect getViewBounds(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only fixed pixel sizes count: MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative. So
        // 120 x 80 gives Rect(0, 0, 120, 80), while a wrap_content row falls back to the measured
        // size, still 0 before layout.
        if (view.getWidth() == 0 && params != null && params.width > 0 && params.height > 0) {
            return new Rect(0, 0, params.width, params.height);
        }
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    public static Rect getViewSize(View view) {
        return getViewBounds(view);
    }

    private static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows references to their final value. An attribute the theme lacks
        // leaves the TypedValue empty, so callers get 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    /** The colour a theme attribute stands for (an inline colour or a colour resource). */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        // An attribute that points at a colour resource has a resourceId, which is read through
        // ContextCompat; an inline colour has resourceId 0 and its ARGB value in data.
        if (value.resourceId != 0) {
            return android.support.v4.content.ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * This name and the next two are aliases of getAttrColor.
     */
    public static int getColorFromAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int resolveColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /** The theme colour as "#rrggbb", for HTML text. */
    public static String getAttrColorHex(Context context, int attr) {
        // Masking with 0xffffff drops the alpha and the sign, so 0xFF3366CC gives "#3366cc".
        return String.format("#%06x", getAttrColor(context, attr) & 0xffffff);
    }

    /** The resource id a theme attribute points at. */
    public static int getAttrResourceId(Context context, int attr) {
        return resolve(context, attr).resourceId;
    }

    /**
     * This name and the next two forward to getAttrResourceId.
     */
    public static int getResourceIdFromAttr(Context context, int attr) {
        return getAttrResourceId(context, attr);
    }

    public static int resolveResourceId(Context context, int attr) {
        return getAttrResourceId(context, attr);
    }

    public static int getAttributeResourceId(Context context, int attr) {
        return getAttrResourceId(context, attr);
    }

    /**
     * Returns the attribute's resource id, as getAttrResourceId does, not a resolved colour int.
     */
    public static int resolveColorAttr(Context context, int attr) {
        return getAttrResourceId(context, attr);
    }

    public static Drawable getDrawableFromAttr(Context context, int attr) {
        // Needs an attribute that points at a drawable resource; an inline value gives id 0 here.
        return AppCompatResources.getDrawable(context, getAttrResourceId(context, attr));
    }
}
