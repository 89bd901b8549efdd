/*
 * Runnable that, when run against the multi-source explorer activity, loads the banner ad into its
 * google_ads view. If the activity has a support action bar, it sets the title for either the
 * local explorer or Dropbox and adds a subtitle hinting at the long-press selection gesture.
 */
package com.ixrovel.android.explorer;

import android.support.v7.app.ActionBar;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.ads.AdManager;
import com.ixrovel.android.utils.ExplorerUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.lang.StringUtils;

final class ActionBarSetupRunnable implements Runnable {
    private final FileExplorerActivityMultiSources activity;

    ActionBarSetupRunnable(FileExplorerActivityMultiSources activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdManager.loadBanner((AdView) activity.findViewById(R.id.google_ads));

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {

            // The title depends only on ExplorerUtils.isLocalExplorer, so any source that is not
            // local gets the Dropbox title.
            actionBar.setTitle(ExplorerUtils.isLocalExplorer(activity) ? R.string.explorer : R.string.dropbox);

            Object[] objs = new Object[]{activity.getString(R.string.showcase_gesture_long_press)};

            // The gesture name is formatted into the selection message first, and then the whole
            // resulting string is capitalized.
            actionBar.setSubtitle(StringUtils.capitalize(activity.getString(R.string.showcase_list_selection_gesture_message,
                objs)));
            actionBar.setLogo(null);
        }
    }
}
