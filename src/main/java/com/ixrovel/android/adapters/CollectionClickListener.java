/*
 * Click handler that opens the binder's collection chooser, reading the holder's document, service
 * and collections button at click time rather than at construction.
 */
package com.ixrovel.android.adapters;

import android.view.View;

final class CollectionClickListener implements View.OnClickListener {
  private final DocumentItemHolder holder;
  private final DocumentViewBinder binder;

  @Override
  public final void onClick(View view) {
    binder.chooseCollection(holder.document, holder.documentService, holder.collectionsButton);
  }

  CollectionClickListener(DocumentItemHolder holder, DocumentViewBinder binder) {
    this.holder = holder;
    this.binder = binder;
  }
}
