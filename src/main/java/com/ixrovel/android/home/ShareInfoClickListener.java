/*
 * Shows an informational sharing dialog built from a custom layout. The layout's cloud message is
 * hidden, and its message text is filled from a string resource that embeds the premium-only
 * label.
 */
package com.ixrovel.android.home;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class ShareInfoClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    ShareInfoClickListener(HomeActivity activite) {
        this.activity = activite;
    }

    @Override
    public final void onClick(View unUtile) {
        HomeActivity fenetreActuelle = this.activity;
        AlertDialog.Builder dialogueAPartager = DialogBuilder.newBuilder(fenetreActuelle);
        // The layout is inflated with a null parent because the dialog takes it through setView.
        View vue = LayoutInflater.from(fenetreActuelle).inflate(R.layout.dialog_share_info, null);
        // The cloud message view in this layout is hidden for this dialog.
        ViewUtils.setGone((TextView) vue.findViewById(R.id.cloud_message));
        ((TextView)vue.findViewById(android.support.design.R.id.message)).setText(fenetreActuelle.getString(R.string.share_info_message2, fenetreActuelle.getString(R.string.premiumOnly)));
        dialogueAPartager.setTitle(R.string.share_info_title).setView(vue);
        DialogUtils.showDialog(fenetreActuelle, dialogueAPartager.create(), false);
    }
}
