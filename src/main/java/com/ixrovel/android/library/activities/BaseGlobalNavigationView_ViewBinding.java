/*
 * Connects BaseGlobalNavigationView's view fields and click handlers to the views in its layout,
 * and undoes that in unbind. The constructor looks up each id under source and stores the view in
 * the matching target field. It keeps its own reference to each of the three clickable views so
 * that unbind can later clear their listeners. Clicks pass through DebouncingOnClickListener
 * before calling the target's handler. unbind may run only once.
 */
package com.ixrovel.android.library.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class BaseGlobalNavigationView_ViewBinding implements Unbinder {
  private BaseGlobalNavigationView target;

  private View synchroAreaView;

  private View catalogsItemView;

  private View refreshItemView;

  @UiThread
  public BaseGlobalNavigationView_ViewBinding(BaseGlobalNavigationView target) {
    // The view itself is used as the root for all id lookups.
    this(target, target);
  }

  @UiThread
  public BaseGlobalNavigationView_ViewBinding(final BaseGlobalNavigationView target, View source) {
    this.target = target;

    View view;
    // A click anywhere in the synchro area calls avatarClicked, not a sync handler.
    view = Utils.findRequiredView(source, R.id.synchro_area, "method 'avatarClicked'");
    target.synchroArea = view;
    synchroAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.avatarClicked();
      }
    });
    // Required lookups throw when the id is absent from the layout.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_drawer, "field 'avatarView'", ImageView.class);
    // This is the only view looked up without that check, so it stays null when the layout lacks
    // it.
    target.navDrawerLastSync = source.findViewById(R.id.navdrawer_last_sync);
    view = Utils.findRequiredView(source, R.id.catalogs_item, "method 'catalogsClicked'");
    target.catalogsItem = view;
    catalogsItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.catalogsClicked();
      }
    });
    target.refreshIcon = Utils.findRequiredViewAsType(source, R.id.refresh_icon, "field 'refreshIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.refresh_item, "method 'refreshClicked'");
    target.refreshItem = view;
    refreshItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.refreshClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseGlobalNavigationView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches any later call.
    this.target = null;

    target.synchroArea = null;
    target.avatarView = null;
    target.navDrawerLastSync = null;
    target.catalogsItem = null;
    target.refreshIcon = null;
    target.refreshItem = null;

    // Clearing the listeners stops these views from holding a reference to the target through
    // their click callbacks.
    synchroAreaView.setOnClickListener(null);
    synchroAreaView = null;
    catalogsItemView.setOnClickListener(null);
    catalogsItemView = null;
    refreshItemView.setOnClickListener(null);
    refreshItemView = null;
  }
}
