package org.readium.sdk.android.launcher.b;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): the reader's JavaScript API as the book server holds it.
 */
public final class c_2 {

    public final Object a;

    public c_2(Object jsApi) {
        this.a = jsApi;
    }
}
