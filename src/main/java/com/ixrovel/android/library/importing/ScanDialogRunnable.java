/*
 * Builds and shows the folder scan progress dialog, stores it on the FolderScanTask and gives its
 * message area a fixed size. Its cancel button is handled by a ScanCancelListener for the same
 * scan task.
 */
package com.ixrovel.android.library.importing;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DimensionUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class ScanDialogRunnable implements Runnable {

    private final FolderScanTask scanTask;

    private final MnoActivity activity;

    ScanDialogRunnable(FolderScanTask scanTask, MnoActivity activity) {
        this.scanTask = scanTask;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final FolderScanTask scanTask = this.scanTask;
        final MnoActivity activity = this.activity;
        scanTask.progressDialog = DialogUtils.progressDialogBuilder(activity, activity.getString(
            R.string.please_wait), activity.getString(R.string.scanning_peripherals_for_books), true, true).negativeText(R.string.cancel_label).onNegative(
            new ScanCancelListener(scanTask)).build();
        final TextView message = scanTask.progressDialog.getContentView();
        // Keeps the message at exactly two lines, with marquee ellipsis for longer text.
        if (message != null) {
            message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            message.setMaxLines(2);
            message.setMinLines(2);
        }
        DialogUtils.showDialog(activity, scanTask.progressDialog, false);
        // Give the message area a fixed size: at most 550dp wide, or three quarters of the screen width
        Dialog dialog = scanTask.progressDialog;
        View messageView = dialog.findViewById(android.R.id.message);
        // Without the message view, sizing is skipped but the dialog stays shown.
        if (messageView == null) {
            Log.w("DisplayUtils", "Progress Dialog message view is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = messageView.getLayoutParams();
        WindowManager windowManager = (WindowManager) dialog.getContext().getSystemService("window");
        // Example: on a 1080 px wide display at density 2, 550 dp is 1100 px and three quarters of
        // the width is 810 px, so the width becomes 810 px; the integer division rounds down. The
        // height is fixed at 40 dp.
        layoutParams.width = Math.min(DimensionUtils.dpToPx(550), windowManager.getDefaultDisplay().getWidth() * 3 / 4);
        layoutParams.height = DimensionUtils.dpToPx(40);
        messageView.setLayoutParams(layoutParams);
        messageView.requestLayout();
    }
}
