/*
 * Click handler for the tips dialog: on any button it stores the checkbox state as the
 * tips-enabled preference, and on the positive button it shows the next tip.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class TipsDialogClickListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    private final TipsManager manager;

    TipsDialogClickListener(TipsManager manager2, CheckBox checkBox2) {
        this.manager = manager2;
        this.checkBox = checkBox2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        TipsManager manager2 = this.manager;
        // Inverted because a checked box turns tips off.
        boolean showTips = !this.checkBox.isChecked();
        // Saved before the next tip opens, so that tip's checkbox starts in the state just chosen.
        manager2.prefs.edit().putBoolean("prefTipsShow", showTips).apply();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Null callback: the follow-up tip's dialog reports no dismissal.
                manager2.showNextTip(null);
                return;
            default:
                return;
        }
    }
}
