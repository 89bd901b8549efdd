/*
 * Looks up the optional views of a document row in the inflated row view and stores them in the
 * NoteViewHolder's fields. This happens after the parent binding has done its own lookups. unbind
 * clears the fields again, so the constructor runs once and unbind may follow at most once.
 */
package com.ixrovel.android.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ixrovel.android.library.ui.adapters.NoteViewHolder;
import com.ixrovel.android.library.ui.adapters.ViewHolder_ViewBinding;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Binds the optional views every document row has (tags, collections, sharing, cloud state,
 * progress) before a row's own binding adds its views.
 */
public class DocumentViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  private NoteViewHolder target;

  @UiThread
  public DocumentViewHolder_ViewBinding(NoteViewHolder target, View source) {
    // super runs first so the parent binding's fields are set before these optional ones.
    super(target, source);
    this.target = target;
    // findOptionalViewAsType leaves the field null when the layout lacks the id, so a row without
    // a tags icon gets a null tagsView. The quoted field name only appears in the error for a view
    // of the wrong type.
    target.tagsView = Utils.findOptionalViewAsType(source, R.id.tags_icon_btn, "field 'tagsView'", TextView.class);
    target.collectionsView = Utils.findOptionalViewAsType(source, R.id.collections_icon_btn, "field 'collectionsView'", TextView.class);
    target.shareView = Utils.findOptionalViewAsType(source, R.id.shared_with, "field 'shareView'", TextView.class);
    target.cloudStatusView = Utils.findOptionalViewAsType(source, R.id.cloud_status, "field 'cloudStatusView'", TextView.class);
    target.arcProgress = Utils.findOptionalViewAsType(source, R.id.arc_progress, "field 'arcProgress'", ArcProgress.class);
  }

  @Override
  public void unbind() {
    NoteViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference to the holder first, clears the holder's fields next, and
    // lets the parent's cleanup run last in super.unbind.
    this.target = null;
    target.tagsView = null;
    target.collectionsView = null;
    target.shareView = null;
    target.cloudStatusView = null;
    target.arcProgress = null;
    super.unbind();
  }
}
