/*
 * Binds SlidingMenuActivity's filter panel views and side panel dimensions, looked up from the
 * window's decor view, and clears the views on unbind.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class SlidingMenuActivity_ViewBinding extends TabbedActivity_ViewBinding {
  private SlidingMenuActivity target;

  @UiThread
  public SlidingMenuActivity_ViewBinding(SlidingMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SlidingMenuActivity_ViewBinding(SlidingMenuActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both views are required, so a layout without either one throws here.
    target.filterContainer = Utils.findRequiredView(source, R.id.collections_container, "field 'filterContainer'");
    target.collectionPanelClose = Utils.findRequiredView(source, R.id.collection_panel_close, "field 'collectionPanelClose'");

    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are converted to whole pixels, so the activity's width fields hold pixel values.
    // unbind leaves them in place because they are primitives.
    target.sidepanelWidth = res.getDimensionPixelSize(R.dimen.sidepanelWidth);
    target.sidepanelEditWidth = res.getDimensionPixelSize(R.dimen.sidepanelEditWidth);
  }

  @Override
  public void unbind() {
    SlidingMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterContainer = null;
    target.collectionPanelClose = null;

    super.unbind();
  }
}
