/*
 * Builds its view tree in code: a vertical LinearLayout with the app toolbar, a frame with the
 * fragment_container id that takes the remaining height, and a hidden AdView. On first creation it
 * adds the local or the Dropbox explorer fragment as ExplorerUtils decides, and the same test
 * names the page.
 */
package com.ixrovel.android.explorer;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.utils.ExplorerUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * The file explorer of the library: this device's files, or the Dropbox account's when opened on
 * its Dropbox tab (extra "tab" = "dropbox"); books found there are imported.
 */
public final class FileExplorerActivityMultiSources extends AbsExplorerActivity {

    /** The views are built here: toolbar, the explorer, the ad banner. */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getLayoutInflater().inflate(R.layout.app_toolbar, root, false));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        // Height 0 with weight 1 makes the container fill whatever space the toolbar and the
        // banner leave.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        AdView ads = new AdView(this);
        ads.setId(R.id.google_ads);
        ads.setVisibility(View.GONE);
        root.addView(ads);
        setContentView(root);
        setupSupportToolbar();
        // After recreation the fragment manager restores the fragment, so adding one again would
        // stack two explorers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ExplorerUtils.isLocalExplorer(this) ? new FileExplorerFragment() : new DropboxFragment())
                    .commit();
        }
        new ActionBarSetupRunnable(this).run();
    }

    @Override
    public String getPageName() {
        return ExplorerUtils.isLocalExplorer(this) ? "Explorer" : "Dropbox";
    }
}
