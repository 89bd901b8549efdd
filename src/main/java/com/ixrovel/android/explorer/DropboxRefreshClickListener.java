/*
 * Click listener that asks the given DropboxFragment to refresh, whichever view was clicked.
 */
package com.ixrovel.android.explorer;

import android.view.View;

final class DropboxRefreshClickListener implements View.OnClickListener {
    private final DropboxFragment fragment;

    DropboxRefreshClickListener(DropboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refresh();
    }
}
