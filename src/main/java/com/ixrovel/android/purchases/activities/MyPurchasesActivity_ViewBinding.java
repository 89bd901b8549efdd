/*
 * Wires MyPurchasesActivity's annotated fields. The constructor finds each required view by id
 * inside the source view and casts it to the field's type. It also reads the side panel width in
 * pixels and the title string from resources. unbind reverses the view part and can run only once
 * per binding.
 */
package com.ixrovel.android.purchases.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.ixrovel.android.library.activities.MnoActivity_ViewBinding;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;

public class MyPurchasesActivity_ViewBinding extends MnoActivity_ViewBinding {
    private MyPurchasesActivity target;

    @UiThread
    public MyPurchasesActivity_ViewBinding(MyPurchasesActivity target) {
        // Without an explicit source, views are searched in the activity window's decor view,
        // which holds the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyPurchasesActivity_ViewBinding(MyPurchasesActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each description string names the field in the error raised when a required view is
        // missing or has another type.
        target.commentsViewPullToRefreshWrapper = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.collectionsPullToRefreshWrapper, "field 'commentsViewPullToRefreshWrapper'", SwipeRefreshLayout.class);
        target.booksGridView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.book_gridview, "field 'booksGridView'", EmptyRecyclerView.class);
        target.filterRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'filterRecyclerView'", EmptyRecyclerView.class);
        target.undeployFiltersIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filter_panel_close, "field 'undeployFiltersIcon'", ImageView.class);
        target.rootView = butterknife.internal.Utils.findRequiredView(source, R.id.my_purchases_main_panel, "field 'rootView'");

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize turns the dimension into whole pixels for SidePanelController.
        target.sidepanelWidth = res.getDimensionPixelSize(R.dimen.sidepanelWidth);
        target.activityTitle = res.getString(R.string.my_purchases);
    }

    @Override
    public void unbind() {
        MyPurchasesActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only view fields are cleared; sidepanelWidth and activityTitle keep their values, and
        // the base binding is released afterwards.
        target.commentsViewPullToRefreshWrapper = null;
        target.booksGridView = null;
        target.filterRecyclerView = null;
        target.undeployFiltersIcon = null;
        target.rootView = null;

        super.unbind();
    }
}
