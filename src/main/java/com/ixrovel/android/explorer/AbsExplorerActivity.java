/*
 * A base screen for explorers: a subclass gives a layout id or builds its own views, and the
 * explorer fragment is looked up in the fragment_container. Back goes first to the fragment's
 * navigateUp; the toolbar's home item finishes the screen at once.
 */
package com.ixrovel.android.explorer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * A screen holding an explorer fragment in its fragment_container: back goes up a folder first,
 * and leaves the screen at the explorer's top.
 */
public abstract class AbsExplorerActivity extends MnoActivity {

    /** The screen's layout, or 0 when the screen builds its views itself. */
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means the subclass calls setContentView itself after this returns.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    protected final AbsExplorerFragment getExplorerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null when the container is empty or holds another kind of fragment; back then falls
        // through to the default handling.
        return fragment instanceof AbsExplorerFragment ? (AbsExplorerFragment) fragment : null;
    }

    @Override
    public void onBackPressed() {
        AbsExplorerFragment fragment = getExplorerFragment();
        if (fragment == null || !fragment.navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home leaves the screen directly rather than going up a folder.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
