/*
 * Shows a search panel that is inflated lazily from a view stub, and passes its forward, backward
 * and cancel events to a presenter. The presenter in turn drives the view: it asks for a progress
 * dialog while searching, asks for that dialog to be dismissed, and reports the result status.
 * Closing the progress dialog by its button, by cancelling or by dismissal clears the dialog
 * reference and tells the presenter to cancel the search. The presenter field must be set before
 * any search event or dialog call, since those methods use it.
 */
package com.ixrovel.android.reader.views;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.view.reader.Panel;
import com.ixrovel.android.reader.presenters.DowngradedSearchPresenter;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class DowngradedSearchView extends LazyPanelView implements DowngradedSearchPresenter.SearchReaderView, SearchPanel.SearchListener {
    DowngradedSearchPresenter presenter;
    private MaterialDialog dialog;

    public DowngradedSearchView(ViewStub stub) {
        super(stub);
    }

    @Override
    protected final void configurePanel(Panel panel) {
        // State changes are ignored and only the search callbacks are listened to. The cast holds
        // because createPanel builds a SearchPanel. The field is already set when configurePanel
        // runs, so getPanel returns it without inflating again.
        panel.stateListener = NoOpPanelListener.INSTANCE;
        ((SearchPanel) super.getPanel()).listener = this;
    }

    @Override
    protected final void onPanelOpened() {
        Log.i("DowngradedSearchView", "search panel opened...");
    }

    /**
     * Inflates the panel on the first call, and does nothing if the panel is already active.
     */
    public final void showSearch() {
        super.showPanel();
    }

    @Override
    protected final Panel createPanel(View view) {
        return new SearchPanel(view);
    }

    @Override
    public final void onSearchForward(String text) {
        presenter.searchForward(text);
    }

    @Override
    public final void onSearchBackward(String text) {
        presenter.searchBackward(text);
    }

    @Override
    public final void onSearchCancelled() {
        presenter.closeSearch();
        super.hidePanel();
    }

    @Override
    public final void showProgressDialog() {
        // Three routes lead to onDialogDismissed: the callback given to callback(...), cancelling and
        // dismissing. So cancelSearch can run more than once for one dialog.
        dialog = DialogUtils.buildProgressDialog(context, getString(R.string.searching), getString(R.string.please_wait), true, true)
                .negativeText(R.string.cancel_label).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onAny(MaterialDialog dialog) {
                DowngradedSearchView.this.onDialogDismissed();
            }
        }).cancelListener(new SearchCancelListener(this)).dismissListener(new SearchDismissListener(this)).build();
        DialogUtils.showDialog(presenter.getActivity(), dialog, false);
    }

    /**
     * Clears the reference before cancelling, so the view no longer holds the closed dialog.
     */
    void onDialogDismissed() {
        dialog = null;
        presenter.cancelSearch();
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public final void dismissProgressDialog() {
        DialogUtils.dismissDialog(presenter.getActivity(), dialog);
        dialog = null;
    }

    @Override
    public final void onSearchStatus(DowngradedSearchPresenter.SearchReaderView.SearchStatus status) {
        String message;
        // Canceled and Succeeded are only logged. Failed shows a not-found alert whose OK button
        // cancels it. Any other status does nothing.
        switch (status) {
            case Canceled:
                message = "Search canceled by user";
                break;
            case Failed:
                AlertDialog.Builder builder = DialogBuilder.create(context);
                builder.setTitle(context.getString(R.string.searching));
                builder.setMessage(R.string.not_found);
                // Back presses and outside touches can't close the alert; only OK can.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok_label, CancelDialogListener.INSTANCE);
                AlertDialog alert = builder.create();
                DialogUtils.showDialog(presenter.getActivity(), alert, false);
                return;
            case Succeeded:
                message = "Search succeeded!!";
                break;
            default:
                return;
        }
        Log.i("DowngradedSearchView", message);
    }
}
