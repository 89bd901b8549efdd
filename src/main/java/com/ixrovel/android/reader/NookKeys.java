/*
 * Translates the two extra page key codes of these readers into the standard page up and page down
 * codes, and leaves every other code unchanged.
 */
package com.ixrovel.android.reader;

import android.view.KeyEvent;

/**
 * The page keys of Nook readers: their left keys send the page up/down key codes, their right
 * keys two other codes, mapped here onto the same page keys.
 */
public final class NookKeys {

    /** Right "previous page" key. */
    private static final int NOOK_RIGHT_PAGE_UP = KeyEvent.KEYCODE_PICTSYMBOLS;
    /** Right "next page" key. */
    private static final int NOOK_RIGHT_PAGE_DOWN = KeyEvent.KEYCODE_SWITCH_CHARSET;

    private NookKeys() {
    }

    /** The standard key code of a Nook page key; any other key code is returned as it is. */
    public static int findKeyEventByNookKey(int keyCode) {
        // KEYCODE_PICTSYMBOLS comes back as KEYCODE_PAGE_UP. KEYCODE_PAGE_DOWN itself falls to the
        // default case and is returned unchanged, since the left keys need no mapping.
        switch (keyCode) {
            case NOOK_RIGHT_PAGE_UP:
                return KeyEvent.KEYCODE_PAGE_UP;
            case NOOK_RIGHT_PAGE_DOWN:
                return KeyEvent.KEYCODE_PAGE_DOWN;
            default:
                // Callers can pass every key through here, because codes that are not listed come
                // back untouched.
                return keyCode;
        }
    }
}
