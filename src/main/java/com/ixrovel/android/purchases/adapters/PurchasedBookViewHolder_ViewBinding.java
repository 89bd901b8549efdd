/*
 * Finds each view of a purchased-book row by id and stores it in the matching
 * PurchasedBookViewHolder field, after the parent binding has filled its own fields. unbind works
 * in the reverse order: it nulls this class's fields first and then calls the parent's unbind.
 * Each lookup throws an exception naming the field when the view is missing or has the wrong type,
 * so the layout must contain every id.
 */
package com.ixrovel.android.purchases.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.gms.R;
import com.ixrovel.android.library.ui.adapters.ViewHolder_ViewBinding;

public class PurchasedBookViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  private PurchasedBookViewHolder target;

  @UiThread
  public PurchasedBookViewHolder_ViewBinding(PurchasedBookViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // This id comes from the imported R class, while the other ids use the app's R by its full
    // name.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.coverView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.cover, "field 'coverView'", ImageView.class);
    target.noCoverTitleView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.no_cover_title_view, "field 'noCoverTitleView'", TextView.class);
    target.tagsView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.tags, "field 'tagsView'", TextView.class);
    // itemInfosArea is fetched as a plain View, with no type check.
    target.itemInfosArea = Utils.findRequiredView(source, com.ixrovel.assimil.de.en_uk.german.R.id.item_top_area, "field 'itemInfosArea'");
    target.downloadProgress = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.download_progress, "field 'downloadProgress'", ProgressBar.class);
    target.cloudStatus = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.cloud_status, "field 'cloudStatus'", TextView.class);
    target.buttonsArea = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.buttons, "field 'buttonsArea'", ViewGroup.class);
    // The store text goes to the view with id extents, and the account text to the view with id
    // author.
    target.storeView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.extents, "field 'storeView'", TextView.class);
    target.accountView = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.author, "field 'accountView'", TextView.class);
    target.storeLogo = Utils.findRequiredViewAsType(source, com.ixrovel.assimil.de.en_uk.german.R.id.store_logo, "field 'storeLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    PurchasedBookViewHolder target = this.target;
    // A second call finds target already null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.coverView = null;
    target.noCoverTitleView = null;
    target.tagsView = null;
    target.itemInfosArea = null;
    target.downloadProgress = null;
    target.cloudStatus = null;
    target.buttonsArea = null;
    target.storeView = null;
    target.accountView = null;
    target.storeLogo = null;

    // The parent's fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
