/*
 * Shows a softer API protocol notice than ApiProtocolDialog. It has the same title, but a
 * suggestion message inside a tips panel layout with a checkbox. The buttons are Update and Ignore
 * instead of Update and Logout. The checkbox is passed to the ignore listener together with the
 * context and wrapper, so its state can be read when Ignore is pressed.
 */
package com.ixrovel.android.cloud.errors;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrovel.android.account.dialogs.IgnoreProtocolClickListener;
import com.ixrovel.android.account.dialogs.SuggestedUpdateClickListener;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class SuggestedApiProtocolDialog implements ApiProtocolHandler {
    @Override // com.ixrovel.android.cloud.errors.ApiProtocolHandler
    public final void show(ActivityWrapper activityWrapper) {
        Context context = activityWrapper.getContext();
        AlertDialog.Builder builder = DialogBuilder.create(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_tips_panel, null);
        // The checkbox id comes from another library's R class. The tips panel layout must contain
        // a view with that id, or findViewById returns null and setChecked throws.
        CheckBox checkBox = (CheckBox) inflate.findViewById(com.desk.android.sdk.R.id.checkbox);
        // Starts unchecked every time the dialog is shown.
        checkBox.setChecked(false);
        builder.setTitle(R.string.api_protocol_title);
        ((TextView) inflate.findViewById(R.id.tip)).setText(R.string.suggested_api_protocol_message);
        builder.setView(inflate);
        builder.setPositiveButton(R.string.version_update, SuggestedUpdateClickListener.INSTANCE);
        builder.setNegativeButton(R.string.ignore_label, new IgnoreProtocolClickListener(checkBox, context, activityWrapper));
        DialogUtils.show(activityWrapper, builder);
    }
}
