/*
 * Butter Knife binding for an annotation row. It finds the title, page and avatar views in the
 * row, if they exist, after the base binding, and clears them in unbind before the base does its
 * part.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Binds the title, page and avatar views of a note's or bookmark's row.
 */
public class AnnotationViewHolder_ViewBinding extends ViewHolder_ViewBinding {
  private AnnotationViewHolder target;

  @UiThread
  public AnnotationViewHolder_ViewBinding(AnnotationViewHolder target, View source) {
    super(target, source);
    this.target = target;
    // Optional lookups: a layout without one of these ids leaves that field null instead of
    // failing.
    target.titleView = Utils.findOptionalViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    // The page number is shown in the view with id date.
    target.pageNumberView = Utils.findOptionalViewAsType(source, R.id.date, "field 'pageNumberView'", TextView.class);
    target.avatarIcon = Utils.findOptionalViewAsType(source, R.id.avatar, "field 'avatarIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    AnnotationViewHolder target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.titleView = null;
    target.pageNumberView = null;
    target.avatarIcon = null;
    // The base fields are cleared last, after this class's own.
    super.unbind();
  }
}
