/*
 * Defines each showcase as a string id plus two string resource ids: one for the message and one
 * for the gesture (tap, double tap or long press). Entries hold only resource ids, so callers must
 * resolve the text through a Context. The dismiss label key and the default delay are shared by
 * every entry rather than stored per entry.
 */
package com.ixrovel.android.library.showcases;

import android.support.annotation.StringRes;

import com.ixrovel.assimil.de.en_uk.german.R;

public enum Showcases {
    FILTER_BTN("FILTER_BTN", R.string.showcase_filter_btn_message, R.string.showcase_gesture_tap),
    OVERFLOW_BTN("OVERFLOW_BTN", R.string.showcase_overflow_btn_message, R.string.showcase_gesture_tap),
    CHANGE_COVER_GESTURE("CHANGE_COVER_GESTURE", R.string.showcase_change_cover_gesture_message,
            R.string.showcase_gesture_tap),
    LIST_OPEN_DETAILS_GESTURE("LIST_OPEN_DETAILS_GESTURE", R.string.showcase_list_open_details_gesture_message,
            R.string.showcase_gesture_double_tap),
    LIST_SELECTION_GESTURE("LIST_SELECTION_GESTURE", R.string.showcase_list_selection_gesture_message,
            R.string.showcase_gesture_long_press),
    STORE_NAVIGATION_GESTURE("LIST_SELECTION_GESTURE", R.string.showcase_store_navigate_btn_message,
            R.string.showcase_gesture_tap),
    BOOKMARK_BTN("BOOKMARK_BTN", R.string.showcase_bookmark_btn_message, R.string.showcase_gesture_tap);


    public static final int SHOWCASE_DEFAULT_DELAY_IN_MILLIS = 500;
    /**
     * Caller-visible identifier passed explicitly to each constant, separate from the constant's
     * name().
     */
    public final String id;

    /**
     * Both keys are string resource ids, not text, and are fixed at construction.
     */
    @StringRes
    public final int messageKey;
    @StringRes
    public final int gestureKey;

    Showcases(final String id, @StringRes final int messageKey, @StringRes final int gestureKey) {
        this.id = id;
        this.messageKey = messageKey;
        this.gestureKey = gestureKey;
    }
    /**
     * The same dismiss label resource serves every showcase, so it is static rather than a
     * per-constant field.
     */
    public static int getDismissLabelKey() {
        return R.string.showcase_btn_dismiss_label;
    }
}
