/*
 * When the dialog it is attached to is dismissed, for any reason, it tells the EPUB3 fragment to
 * clear its pending flag through resetPendingFlag.
 */
package com.ixrovel.android.reader.activities;

import android.content.DialogInterface;

final class Epub3DismissListener implements DialogInterface.OnDismissListener {

    private final Epub3WebViewFragment fragment;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.resetPendingFlag();
    }

    Epub3DismissListener(Epub3WebViewFragment epub3WebViewFragment) {
        fragment = epub3WebViewFragment;
    }
}
