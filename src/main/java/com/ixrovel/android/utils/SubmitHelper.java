/*
 * Wires one submit action to both a button click and the text field's keyboard action.
 */
package com.ixrovel.android.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

/**
 * Submits a text field by its button or by the keyboard's action key.
 */
public final class SubmitHelper {

    private SubmitHelper() {
    }

    public static void bind(TextView input, Button button, Runnable submit) {
        button.setOnClickListener(view -> submit.run());
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setOnEditorActionListener((view, actionId, event) -> {
            // A hardware Enter key arrives as a key event and may not carry IME_ACTION_GO. Only
            // its key-down counts, so the key-up doesn't submit a second time.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_GO || enter) {
                submit.run();
                return true;
            }
            return false;
        });
    }
}
