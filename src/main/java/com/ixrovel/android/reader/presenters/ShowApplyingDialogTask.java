/*
 * Runnable that shows a progress dialog with the theme-applying message and stores the dialog in a
 * shared DialogHolder.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class ShowApplyingDialogTask implements Runnable {

    private final ThemePresenter presenter;
    private final ThemePresenter.DialogHolder holder;

    ShowApplyingDialogTask(ThemePresenter presenter, ThemePresenter.DialogHolder holder) {
        this.presenter = presenter;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Must run before the dismiss task reads the holder, or the holder still has no dialog to
        // dismiss.
        holder.dialog =
                DialogUtils.showProgressDialog(
                        presenter.context,
                        null,
                        presenter.context.getString(R.string.theme_applying),
                        true,
                        false);
    }
}
