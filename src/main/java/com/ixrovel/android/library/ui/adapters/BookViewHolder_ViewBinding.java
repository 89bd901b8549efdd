/*
 * Butter Knife binding for a book row. It looks up each optional view of the row after the base
 * binding and clears the same fields in unbind before calling the base unbind. Fields without a
 * lookup here are left as they are.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Binds the optional views of a book row; a layout without one of them leaves its field null.
 */
public class BookViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private BookViewHolder target;

  @UiThread
  public BookViewHolder_ViewBinding(BookViewHolder target, View source) {
    // The base binding runs first, so its fields are set before this class's.
    super(target, source);
    this.target = target;
    // The same cover id is the one BookViewHolder registers for clicks.
    target.coverView = Utils.findOptionalViewAsType(source, R.id.cover, "field 'coverView'", ImageView.class);
    target.noCoverTitleView = Utils.findOptionalViewAsType(source, R.id.no_cover_title_view, "field 'noCoverTitleView'", TextView.class);
    target.titleView = Utils.findOptionalViewAsType(source, R.id.book_title_view, "field 'titleView'", TextView.class);
    target.authorView = Utils.findOptionalViewAsType(source, R.id.book_author, "field 'authorView'", TextView.class);
    target.creationDate = Utils.findOptionalViewAsType(source, R.id.date_creation, "field 'creationDate'", TextView.class);
    target.ratingView = Utils.findOptionalViewAsType(source, R.id.rating, "field 'ratingView'", ImageView.class);
    target.formatView = Utils.findOptionalViewAsType(source, R.id.book_format, "field 'formatView'", ImageView.class);
    target.storeLogo = Utils.findOptionalViewAsType(source, R.id.store_logo, "field 'storeLogo'", ImageView.class);
    target.arcProgress = Utils.findOptionalViewAsType(source, R.id.arc_progress, "field 'arcProgress'", ArcProgress.class);
    target.downloadProgress = Utils.findOptionalViewAsType(source, R.id.download_progress, "field 'downloadProgress'", ProgressBar.class);
    target.cloudStatusView = Utils.findOptionalViewAsType(source, R.id.cloud_status, "field 'cloudStatusView'", TextView.class);
    // The tag, collection and share views are looked up as TextView even though two of their ids
    // end in icon_btn.
    target.tagsView = Utils.findOptionalViewAsType(source, R.id.tags_icon_btn, "field 'tagsView'", TextView.class);
    target.collectionsView = Utils.findOptionalViewAsType(source, R.id.collections_icon_btn, "field 'collectionsView'", TextView.class);
    target.shareView = Utils.findOptionalViewAsType(source, R.id.shared_with, "field 'shareView'", TextView.class);
  }

  @Override
  public void unbind() {
    BookViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeat call fails at the check above.
    this.target = null;
    target.coverView = null;
    target.noCoverTitleView = null;
    target.titleView = null;
    target.authorView = null;
    target.creationDate = null;
    target.ratingView = null;
    target.formatView = null;
    target.storeLogo = null;
    target.arcProgress = null;
    target.downloadProgress = null;
    target.cloudStatusView = null;
    target.tagsView = null;
    target.collectionsView = null;
    target.shareView = null;
    // The base fields are cleared last.
    super.unbind();
  }
}
