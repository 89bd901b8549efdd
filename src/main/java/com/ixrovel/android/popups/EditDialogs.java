/*
 * Holds the callback interface edit dialogs use to report cancel or three confirmed text values.
 */
package com.ixrovel.android.popups;

public final class EditDialogs {

    public interface EditDialogListener {
        void onCancel();

        void onConfirm(String str, String str2, String str3);
    }
}
