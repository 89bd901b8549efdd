/*
 * Decides whether the app may be used and, if not, shows a dialog on the manager's host that
 * cannot be cancelled. The work is guarded by the manager's licenceChecked flag. One branch runs
 * when the application reports an OEM licence key and the manager's licence checker is enabled.
 * The other branch runs when there is no key; there the licence manager's blocked state and
 * message choose between showing the raw licence message and a generic invalid-install dialog. In
 * both branches an MnoActivity host is then told that validity was checked.
 */
package com.ixrovel.android.library;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.license.LicenceMessages;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class LicenceCheckTask implements Runnable {
    private final PostInitTasksManager manager;

    @Override public final void run() {
        String message;
        AlertDialog.Builder builder;
        ActivityWrapper activityWrapper;

        PostInitTasksManager manager = this.manager;
        // The flag takes the result of the key check, so later runs skip everything only when a
        // key was found. Without a key the flag stays false, and each later run checks again.
        if (!manager.licenceChecked) {
            manager.licenceChecked = manager.app.hasOemLicenseKey();
            LicenseManager licenceManager = manager.app.licenseManager;

            if (manager.licenceChecked) {
                // A null or disabled checker means no dialog is shown, even though a key is
                // present.
                if (manager.licenceChecker != null && manager.licenceChecker.isEnabled()) {
                    Book2 book = Book2.getInstance();
                    PostInitTasksManager.InvalidAppClickListener invalidAppClickListener = manager.new InvalidAppClickListener((byte) 0);
                    // The message embeds the current book's code. All three buttons share one
                    // listener, which acts on the positive and neutral buttons and then exits the
                    // process for any of the three.
                    builder = DialogBuilder.create(manager.activity)
                            .setTitle(R.string.invalid_license)
                            .setMessage(manager.activity.getString(R.string.lvl_error_message, "" + book.getCode()))
                            .setCancelable(false)
                            .setPositiveButton(R.string.buy_label, invalidAppClickListener)
                            .setNeutralButton(R.string.uninstall, invalidAppClickListener)
                            .setNegativeButton(R.string.quit, invalidAppClickListener);
                    activityWrapper = manager.taskHost;
                    DialogUtils.show(activityWrapper, builder);
                }
            } else {
                boolean isBlocked = licenceManager.isBlocked();
                boolean hasMessage = licenceManager.hasLicenceData();
                message = licenceManager.licenseData;
                new StringBuilder("Blocked? ").append(isBlocked);
                new StringBuilder("Message? ").append(hasMessage);
                new StringBuilder("licenceManager.getMessage(): ").append(message);
                LicenceMessages msg = LicenceMessages.findFromLMMessage(message);

                // The raw licence message is shown as is only when the licence is blocked, a
                // message exists and it matches no LicenceMessages entry. Every other case,
                // including an install that is not blocked, gets the generic dialog.
                if (isBlocked && hasMessage && msg == null) {
                    QuitClickListener quitListener = new QuitClickListener(manager);
                    builder = DialogBuilder.create(manager.activity)
                            .setCancelable(false)
                            .setMessage(message)
                            .setNeutralButton(R.string.quit, quitListener);
                    activityWrapper = manager.taskHost;
                } else {
                    PostInitTasksManager.InvalidAppClickListener invalidAppClickListener = manager.new InvalidAppClickListener((byte) 0);
                    builder = DialogBuilder.create(manager.activity)
                            .setMessage(manager.activity.getString(R.string.invalid_preinstalled_application, "German"))
                            .setCancelable(false)
                            .setPositiveButton(R.string.goto_market, invalidAppClickListener)
                            .setNeutralButton(R.string.uninstall, invalidAppClickListener)
                            .setNegativeButton(R.string.quit, invalidAppClickListener);
                    activityWrapper = manager.taskHost;
                }
                DialogUtils.show(activityWrapper, builder);
            }
            // Reached in both branches, even when no dialog was shown.
            if (manager.activity instanceof MnoActivity) {
                ((MnoActivity) manager.activity).onCheckedApplicationValidity();
            }
        }
    }

    LicenceCheckTask(PostInitTasksManager manager) {
        this.manager = manager;
    }
}
