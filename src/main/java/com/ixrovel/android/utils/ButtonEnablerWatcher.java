/*
 * Text watcher that, after each change, enables the given view when the text has any
 * non-whitespace content and disables it otherwise.
 */
package com.ixrovel.android.utils;

import android.text.Editable;
import android.view.View;

/**
 * Enables the button only while the watched text is not blank.
 */
public final class ButtonEnablerWatcher extends SimpleTextWatcher {
    private final View button;

    public ButtonEnablerWatcher(View button) {
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable text) {
        button.setEnabled(text.toString().trim().length() > 0);
    }
}
