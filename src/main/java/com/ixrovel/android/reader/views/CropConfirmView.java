/*
 * Confirmation step of the crop UI. The crop frame can only be moved vertically, and Cancel just
 * hides the view. OK writes the frame's four margins into the presenter's tileMargins, turns
 * full-page mode off, runs the onConfirm callback and then hides.
 */
package com.ixrovel.android.reader.views;

import android.view.View;
import android.view.ViewStub;

import com.ixrovel.android.reader.presenters.CroppedPagePresenter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.util.RunnableUtils;

public final class CropConfirmView extends CropViewController {

    /**
     * Callback run by confirmCrop once the new margins are stored in the presenter.
     */
    Runnable onConfirm;
    private View cancelButton;
    private View okButton;

    public CropConfirmView(ReaderView host, CroppedPagePresenter presenter, ViewStub stub, Runnable onConfirm2) {
        super(host, presenter, stub);
        this.onConfirm = onConfirm2;
    }

    @Override
    protected final void bindViews(View view) {
        super.bindViews(view);
        // Horizontal cropping is disabled here, so only the top and bottom margins can be changed
        // by the user.
        this.cropView.restrictToVerticalCrop();
        this.cancelButton = view.findViewById(R.id.cancel_btn);
        this.okButton = view.findViewById(R.id.ok_btn);
        ViewUtils.setClickListener(this.cancelButton, new CancelClickListener(this));
        ViewUtils.setClickListener(this.okButton, new ConfirmClickListener(this));
    }

    /**
     * Margins are stored before onConfirm runs, so the callback already sees the new tileMargins;
     * hiding comes last.
     */
    final void confirmCrop() {
        this.presenter.fullPageMode = false;
        CroppedPagePresenter croppedPagePresenter = this.presenter;
        float leftMargin = this.cropView.getLeftMargin();
        float topMargin = this.cropView.getTopMargin();
        float rightMargin = this.cropView.getRightMargin();
        float bottomMargin = this.cropView.getBottomMargin();
        croppedPagePresenter.tileMargins.set(leftMargin, topMargin, rightMargin, bottomMargin);
        RunnableUtils.runNow(this.onConfirm);
        hide();
    }
}
