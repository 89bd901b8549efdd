/*
 * Handles the keyboard "Done" action in the invite field. A valid address is added through
 * addEmailMember and the action is consumed. Any other action, or an invalid address, returns
 * false so the default handling proceeds. Unlike the add button, this handler does not clear the
 * field.
 */
package com.ixrovel.android.cloud.share;

import android.view.inputmethod.EditorInfo;
import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
    private final CloudSharePopup popup;

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        String trim = textView.getText().toString();
        if (i != EditorInfo.IME_ACTION_DONE || !CloudSharePopup.isValidEmail(trim)) {
            return false;
        }
        this.popup.addEmailMember(trim);
        return true;
    }

    EditorActionHandler(CloudSharePopup cloudSharePopup) {
        this.popup = cloudSharePopup;
    }
}
