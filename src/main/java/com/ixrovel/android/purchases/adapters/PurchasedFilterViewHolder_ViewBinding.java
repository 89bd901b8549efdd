/*
 * Fills the title, subtitle and checkable item views of a purchase filter row by id from its
 * layout. unbind nulls these fields once and then hands over to the parent. A second call to
 * unbind throws.
 */
package com.ixrovel.android.purchases.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.gms.R;
import com.ixrovel.android.library.ui.adapters.ViewHolder_ViewBinding;
import com.ixrovel.widgets.CheckableLinearLayout;

public class PurchasedFilterViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  private PurchasedFilterViewHolder target;

  @UiThread
  public PurchasedFilterViewHolder_ViewBinding(PurchasedFilterViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // The title and subtitle ids come from the imported R class, and the item id from the app's R.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitle_view, "field 'subtitleView'", TextView.class);
    target.itemView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.item, "field 'itemView'", CheckableLinearLayout.class);
  }

  @Override
  public void unbind() {
    PurchasedFilterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.itemView = null;

    super.unbind();
  }
}
