/*
 * Binds TabbedActivity's navigation view from the window's decor view and clears it on unbind,
 * before the base binding clears its own part.
 */
package com.ixrovel.android.library.activities;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

public class TabbedActivity_ViewBinding extends MnoActivity_ViewBinding {
  private TabbedActivity target;

  @UiThread
  public TabbedActivity_ViewBinding(TabbedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TabbedActivity_ViewBinding(TabbedActivity target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookup: a layout without main_navigation_view leaves navigationView null instead of
    // failing, so code that uses it must check for null. A view that is found is cast to
    // GlobalNavigationView.
    target.navigationView = Utils.findOptionalViewAsType(source, R.id.main_navigation_view, "field 'navigationView'", GlobalNavigationView.class);
  }

  @Override
  public void unbind() {
    TabbedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationView = null;

    super.unbind();
  }
}
