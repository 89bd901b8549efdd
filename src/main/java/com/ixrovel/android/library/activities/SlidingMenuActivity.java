/*
 * Base for tabbed screens with a collection filter side panel, which a SidePanelController created
 * in initDrawer drives. On tablets, the panel's open state is saved to private preferences on
 * pause and restored through restoreFilterPanelState. On phones, the panel is closed when the main
 * view comes to the front.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import butterknife.BindDimen;
import butterknife.BindView;

import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.sidepanel.SidePanelController;
import com.ixrovel.assimil.de.en_uk.german.R;

public abstract class SlidingMenuActivity extends TabbedActivity {

    @BindView(R.id.collections_container)
    View filterContainer;

    @BindView(R.id.collection_panel_close)
    View collectionPanelClose;

    @BindDimen(R.dimen.sidepanelEditWidth)
    int sidepanelEditWidth;

    @BindDimen(R.dimen.sidepanelWidth)
    int sidepanelWidth;

    /**
     * Null until initDrawer runs; setFilterPanelOpen ignores calls made before then.
     */
    protected SidePanelController slidingPanel;

    protected SlidingMenuActivity(MnoActivityType type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The close button inside the panel closes it.
        ViewUtils.setOnClickListener(collectionPanelClose, (view) -> closeFilterPanel());
    }

    final void closeFilterPanel() {
        setFilterPanelOpen(false);

    }

    @Override
    protected final void initDrawer() {
        super.initDrawer();
        // The controller receives notifyDataSetChanged as a callback, the panel width in pixels,
        // and the ids of the panel, the drawer layout and the main content.
        slidingPanel =
                new SidePanelController(SlidingMenuActivity.this, this::notifyDataSetChanged, sidepanelWidth,
                        R.id.collections_container, R.id.drawer_layout, R.id.main_content);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveDisplayPrefs();
    }

    public void showViewAbove() {
        // Only phones close the panel here; on tablets it stays as it is.
        if (!DisplayUtils.isTablet()) {
            setFilterPanelOpen(false);
        }
    }

    public void onClick(View v) {
        handleClick(v.getId());
    }

    /**
     * The stored flag means "panel hidden", so it is negated. A panel visible at the last pause
     * was stored as false and is reopened here; with nothing stored, the default true keeps it
     * closed. Phones skip this entirely.
     */
    protected void restoreFilterPanelState() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (DisplayUtils.isTablet()) {
            boolean filterPanelOpen = prefs.getBoolean("prefFilterPanel", true);

            setFilterPanelOpen(!filterPanelOpen);
        }
    }

    private void setFilterPanelOpen(boolean open) {
        if (slidingPanel != null) {
            slidingPanel.setOpen(open);
        }
    }

    protected void saveDisplayPrefs() {
        if (DisplayUtils.isTablet()) {
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // Saves true when the filter container is not visible, which is the meaning
            // restoreFilterPanelState expects.
            editor.putBoolean("prefFilterPanel", filterContainer.getVisibility() != View.VISIBLE);
            editor.apply();
        }
    }

    protected final boolean isFilterPanelOpen() {
        // Open means the drawer layout's end-side drawer is open; this is false before the drawer
        // exists.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

}
