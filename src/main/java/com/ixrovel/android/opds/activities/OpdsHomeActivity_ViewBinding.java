/*
 * Binds OpdsHomeActivity's fields: the constructor finds the list view, which must exist, plus the
 * ad view and suggested-stores view, which may be absent, and reads the three category titles from
 * resources. The parent binding runs first. unbind clears only the view fields, leaves the strings
 * in place, and throws if called a second time.
 */
package com.ixrovel.android.opds.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.library.activities.TabbedActivity_ViewBinding;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.meetme.android.horizontallistview.HorizontalListView;

public class OpdsHomeActivity_ViewBinding extends TabbedActivity_ViewBinding {
  private OpdsHomeActivity target;

  @UiThread
  public OpdsHomeActivity_ViewBinding(OpdsHomeActivity target) {
    // Without an explicit source view, the views are searched from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpdsHomeActivity_ViewBinding(OpdsHomeActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required view throws if the id is missing or has the wrong type; the optional views become
    // null instead.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.adView = Utils.findOptionalViewAsType(source, R.id.google_ads, "field 'adView'", AdView.class);
    target.suggestedStores = Utils.findOptionalViewAsType(source, R.id.suggested_stores, "field 'suggestedStores'", HorizontalListView.class);

    // Strings come from the source view's context resources, so they follow that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.storesCategoryTitle = res.getString(R.string.stores);
    target.myPurchasesCategoryTitle = res.getString(R.string.my_purchases);
    target.myFeedsCategoryTitle = res.getString(R.string.my_stores);
  }

  /**
   * Nulls the target first, so a second call hits the IllegalStateException.
   */
  @Override public void unbind() {
    OpdsHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.adView = null;
    target.suggestedStores = null;

    super.unbind();
  }
}
