/*
 * Forwards a tap on a row's more button to the adapter's edit listener, if one is set, passing the
 * collection stored in the tapped view's tag and the view itself.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

import com.ixrovel.android.library.model.ACollection;

final class CollectionEditClickListener implements View.OnClickListener {
	private final CollectionTreeAdapter adapter;

	@Override public final void onClick(View v) {
		if (adapter.editListener != null) {
			adapter.editListener.onEditCollectionPressed((ACollection) v.getTag(), v);
		}
	}

	CollectionEditClickListener(CollectionTreeAdapter adapter) {
		this.adapter = adapter;
	}
}
