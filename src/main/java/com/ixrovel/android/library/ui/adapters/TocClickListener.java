/*
 * Toggles a TOC item's expansion when its expand or collapse button is tapped, taking the item
 * from the button's tag set by TocAdapter.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.TocItem;

final class TocClickListener implements View.OnClickListener {
  private final TocAdapter adapter;

  TocClickListener(TocAdapter tocAdapter) {
    this.adapter = tocAdapter;
  }

  @Override
  public final void onClick(View view) {
    this.adapter.toggleExpanded((TocItem) view.getTag());
  }
}
