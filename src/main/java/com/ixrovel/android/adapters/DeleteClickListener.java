/*
 * Click handler that asks the holder to delete its document, passing along the binder it was
 * created with; the holder builds the delete task itself.
 */
package com.ixrovel.android.adapters;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

  private final DocumentItemHolder holder;
  private final DocumentViewBinder binder;

  DeleteClickListener(DocumentItemHolder holder, DocumentViewBinder binder) {
    this.holder = holder;
    this.binder = binder;
  }

  @Override
  public final void onClick(View view) {
    holder.deleteDocument(binder);
  }
}
