/*
 * Click handler for the add button in the share dialog's invite row. It adds the typed text as a
 * member through CloudSharePopup.addEmailMember and then empties the field. buildDialog enables
 * the button only while the text matches the email pattern.
 */
package com.ixrovel.android.cloud.share;

import android.view.View;
import android.widget.AutoCompleteTextView;

final class AddMailClickListener implements View.OnClickListener {
    private final AutoCompleteTextView mailField;
    private final CloudSharePopup popup;

    @Override
    public final void onClick(View view) {
        this.popup.addEmailMember(this.mailField.getText().toString());
        this.mailField.setText("");
    }

    AddMailClickListener(CloudSharePopup cloudSharePopup, AutoCompleteTextView autoCompleteTextView) {
        this.popup = cloudSharePopup;
        this.mailField = autoCompleteTextView;
    }
}
