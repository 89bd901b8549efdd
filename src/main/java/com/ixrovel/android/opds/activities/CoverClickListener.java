/*
 * Toggles the details screen between the full cover and the details. It flips the activity's
 * coverExpanded flag and shows the scroll view and header mask only while that flag is false.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;

import com.ixrovel.android.utils.ViewUtils;

/**
 * A click on the cover of the entry's details shows the whole cover (the details and the mask
 * over the cover are hidden); a second click shows the details again.
 */
final class CoverClickListener implements View.OnClickListener {
    private final OpdsBookInfosActivity activity;

    CoverClickListener(OpdsBookInfosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.coverExpanded = !activity.coverExpanded;
        ViewUtils.setVisible(activity.contentScrollView, !activity.coverExpanded);
        ViewUtils.setVisible(activity.headerMask, !activity.coverExpanded);
    }
}
