/*
 * Binds the optional drawer_layout view of a MnoActivity's window into its drawerLayout field,
 * leaving the field null when the layout has none, and clears it again on unbind.
 */
package com.ixrovel.android.library.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovel.android.view.CustomDrawerLayout;
import com.ixrovel.assimil.de.en_uk.german.R;

public class MnoActivity_ViewBinding implements Unbinder {
  private MnoActivity target;

  @UiThread
  public MnoActivity_ViewBinding(MnoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MnoActivity_ViewBinding(MnoActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", CustomDrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MnoActivity target = this.target;
    // A second unbind throws, since the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
  }
}
