/*
 * Lists collections in compact mode. It reuses the base collection adapter's binding, then trims
 * each row: the toggle view loses its start padding and the separator is hidden.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.utils.TreeListAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class CollectionsListAdapter extends CollectionAdapter {
  public CollectionsListAdapter(Context context, ACollection acollection, ACollection acollection2) {
    super(context, acollection, null);
    this.compactMode = true;
  }

  @Override
  protected final void bindView(View view, TreeListAdapter<ACollection>.ItemHolder itemHolder) {
    // The base binding runs first, so these layout changes override whatever it set. The toggle
    // keeps its top, end and bottom padding.
    super.bindView(view, itemHolder);
    View findViewById = view.findViewById(R.id.toggle);
    if (findViewById != null) {
      ViewCompat.setPaddingRelative(findViewById, 0, findViewById.getPaddingTop(), ViewCompat.getPaddingEnd(findViewById), findViewById.getPaddingBottom());
    }
    ViewUtils.setGone(view.findViewById(R.id.separator));
  }
}
