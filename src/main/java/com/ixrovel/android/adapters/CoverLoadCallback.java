/*
 * Receives a loaded cover drawable and puts it into the captured image view.
 */
package com.ixrovel.android.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.CoverImageLoader;

final class CoverLoadCallback implements CoverImageLoader.Callback {
    private final BookInfoAdapter owner;
    private final ImageView coverView;

    @Override
    public final void onLoaded(Drawable drawable) {
        final BookInfoAdapter owner = this.owner;
        this.coverView.setImageDrawable(drawable);
        // coverLoaded lives on the adapter, so notifyCoverLoaded fires only for the first cover
        // delivered, however many loads follow.
        if (!owner.coverLoaded) {
            owner.coverLoaded = true;
            MnoActivity.notifyCoverLoaded();
        }
    }

    CoverLoadCallback(BookInfoAdapter owner, ImageView coverView) {
        this.owner = owner;
        this.coverView = coverView;
    }
}
