/*
 * Binds the activity's annotated view fields to views looked up by id under a root view and clears
 * them again on unbind. Each lookup is required: a missing view or one of the wrong type throws,
 * with the quoted field name in the message. The base binding runs first on construction and last
 * on unbind, so the superclass fields follow the same lifecycle.
 */
package com.ixrovel.android.opds.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.library.activities.MnoActivity_ViewBinding;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;

public class OpdsViewerActivity_ViewBinding extends MnoActivity_ViewBinding {
    private OpdsViewerActivity target;

    @UiThread
    public OpdsViewerActivity_ViewBinding(OpdsViewerActivity opdsViewerActivity) {
        this(opdsViewerActivity, opdsViewerActivity.getWindow().getDecorView());
    }

    @UiThread
    public OpdsViewerActivity_ViewBinding(OpdsViewerActivity opdsViewerActivity, View view) {
        // The superclass binds its own fields before this class binds the activity's.
        super(opdsViewerActivity, view);
        this.target = opdsViewerActivity;
        // findRequiredViewAsType also casts, so for example a layout whose book_gridview is not an
        // EmptyRecyclerView fails here rather than later.
        opdsViewerActivity.bookRecyclerView = Utils.findRequiredViewAsType(view, R.id.book_gridview, "field 'bookRecyclerView'", EmptyRecyclerView.class);
        opdsViewerActivity.navigationRecyclerView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'navigationRecyclerView'", EmptyRecyclerView.class);
        opdsViewerActivity.mainPanel = Utils.findRequiredViewAsType(view, R.id.main_panel, "field 'mainPanel'", ViewGroup.class);
        opdsViewerActivity.collectionPanelClose = Utils.findRequiredView(view, R.id.filter_panel_close, "field 'collectionPanelClose'");
        opdsViewerActivity.bookContainer = Utils.findRequiredView(view, R.id.book_container, "field 'bookContainer'");
        opdsViewerActivity.featuredContainer = Utils.findRequiredView(view, R.id.featured_container, "field 'featuredContainer'");
        opdsViewerActivity.featuredPanel = Utils.findRequiredViewAsType(view, R.id.featured_panel, "field 'featuredPanel'", ViewGroup.class);
        opdsViewerActivity.navigationBackButton = Utils.findRequiredViewAsType(view, R.id.navigation_back, "field 'navigationBackButton'", ImageButton.class);
        opdsViewerActivity.navigationTitle = Utils.findRequiredViewAsType(view, R.id.navigation_title, "field 'navigationTitle'", TextView.class);
        opdsViewerActivity.adView = Utils.findRequiredViewAsType(view, R.id.google_ads, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        OpdsViewerActivity opdsViewerActivity = this.target;
        if (opdsViewerActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        opdsViewerActivity.bookRecyclerView = null;
        opdsViewerActivity.navigationRecyclerView = null;
        opdsViewerActivity.mainPanel = null;
        opdsViewerActivity.collectionPanelClose = null;
        opdsViewerActivity.bookContainer = null;
        opdsViewerActivity.featuredContainer = null;
        opdsViewerActivity.featuredPanel = null;
        opdsViewerActivity.navigationBackButton = null;
        opdsViewerActivity.navigationTitle = null;
        opdsViewerActivity.adView = null;
        super.unbind();
    }
}
