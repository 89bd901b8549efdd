/*
 * Makes the IME Done action on the new-tag field add the typed tag. The event is reported as
 * handled only for Done, so other actions keep their default behaviour.
 */
package com.ixrovel.android.library.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TagEditorActionListener implements TextView.OnEditorActionListener {

    private final TagEditDialog owner;

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.addTag();
            result = true;
        }
        return result;
    }

    TagEditorActionListener(final TagEditDialog owner) {
        this.owner = owner;
    }
}
