/*
 * Click handler that asks the holder to open its document through the binder, leaving how it is
 * opened to the holder's subclass.
 */
package com.ixrovel.android.adapters;

import android.view.View;

final class OpenClickListener implements View.OnClickListener {

    private final DocumentItemHolder holder;
    private final DocumentViewBinder binder;

    OpenClickListener(DocumentItemHolder holder, DocumentViewBinder binder) {
      this.holder = holder;
      this.binder = binder;
    }

    @Override
    public final void onClick(View view) {
      holder.openDocument(binder);
    }
  }
