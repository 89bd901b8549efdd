/*
 * Drives the crop toolbar by inflating the crop menu into the toolbar and reacting to three items.
 * Apply copies the crop view's full-page flag and its four margins to the presenter through
 * updateCropMargins, then hides. Auto crop turns auto cropping on and shows its button as pressed.
 * Default restores the crop view's default frame.
 */
package com.ixrovel.android.reader.views;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.R;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.reader.presenters.CroppedPagePresenter;

public final class CropToolbarView extends CropViewController implements Toolbar.ToolbarListener {

    private Toolbar toolbar;

    public CropToolbarView(ReaderView host, CroppedPagePresenter presenter, ViewStub stub) {
        super(host, presenter, stub);
    }

    @Override
    protected final void bindViews(View view) {
        super.bindViews(view);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The menu is inflated with the host's inflater straight into the toolbar, whose listener
        // is this controller.
        this.host.getMenuInflater().inflate(com.ixrovel.assimil.de.en_uk.german.R.menu.toolbar_crop_menu, this.toolbar);
        this.toolbar.setOnToolbarListener(this);
    }

    @Override
    public final boolean onToolbarItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.ixrovel.assimil.de.en_uk.german.R.id.apply) {
            this.presenter.fullPageMode = this.cropView.fullPageMode;
            this.presenter.updateCropMargins(this.cropView.getLeftMargin(), this.cropView.getTopMargin(), this.cropView.getRightMargin(), this.cropView.getBottomMargin());
            hide();
        } else if (id == com.ixrovel.assimil.de.en_uk.german.R.id.crop_auto) {
            this.cropView.setAutoCrop(true);
            this.toolbar.getButton(com.ixrovel.assimil.de.en_uk.german.R.id.crop_auto).setPressed(true);
        } else if (id == com.ixrovel.assimil.de.en_uk.german.R.id.crop_default) {
            this.cropView.restoreDefault();
        }
        // Returns false for every item, including ids that none of the branches handle.
        return false;
    }
}
