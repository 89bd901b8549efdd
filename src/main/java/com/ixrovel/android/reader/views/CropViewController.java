/*
 * Shows and hides a crop overlay. Its stub is inflated on the first show, and the crop view is
 * bound to the presenter. show enables the crop area and hide disables it.
 */
package com.ixrovel.android.reader.views;

import android.view.View;
import android.view.ViewStub;

import com.ixrovel.android.reader.presenters.CroppedPagePresenter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public class CropViewController {
    protected final CroppedPagePresenter presenter;
    protected final ViewStub viewStub;
    protected final ReaderView host;

    protected CropView cropView;
    protected View contentView;
    boolean cropEnabled;

    public CropViewController(ReaderView host, CroppedPagePresenter presenter, ViewStub viewStub) {
        this.host = host;
        this.presenter = presenter;
        this.viewStub = viewStub;
    }

    public final void show() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (contentView == null) {
            contentView = viewStub.inflate();
            bindViews(contentView);
        }
        ViewUtils.setVisible(contentView);
        cropView.enableCropArea();
        cropEnabled = true;
    }

    /**
     * Subclasses may override this to bind more views, but cropView must be set here because show
     * uses it right after.
     */
    protected void bindViews(View view) {
        cropView = (CropView) view.findViewById(R.id.cropView);
        cropView.presenter = presenter;
    }

    /**
     * Must follow a show call, since cropView and contentView are set only when the stub is
     * inflated.
     */
    public final void hide() {
        ViewUtils.setGone(contentView);
        cropView.disableCropArea();
        cropEnabled = false;
    }
}
