/*
 * Click handler that opens the tag editor for the holder's document. A MetadataListener built from
 * the same holder and binder redraws the tags button when the tags change.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.document.metadata.TypeMetadata;

final class TagClickListener implements View.OnClickListener {
  private final DocumentItemHolder holder;
  private final DocumentViewBinder binder;

  @Override
  public final void onClick(View view) {
    binder.editMetadata(holder.document, TypeMetadata.TAG, new MetadataListener(holder, binder));
  }

  TagClickListener(DocumentItemHolder holder, DocumentViewBinder binder) {
    this.holder = holder;
    this.binder = binder;
  }
}
