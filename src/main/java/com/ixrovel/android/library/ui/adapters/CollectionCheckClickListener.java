/*
 * One listener serves every collection checkbox. onClick reads the clicked box's new state and its
 * tagged collection, then adds or removes that collection in the adapter's shared
 * checkedCollections. It then passes the whole set, not just the change, to checkedListener when
 * one is set.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

import com.ixrovel.android.library.model.ACollection;

/**
 * Ticks or unticks the collection of a row's checkbox (the collection travels in the box's tag)
 * and tells the adapter's listener the collections now ticked.
 */
final class CollectionCheckClickListener implements View.OnClickListener {
	private final CollectionTreeAdapter adapter;

	CollectionCheckClickListener(CollectionTreeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		ACollection collection = (ACollection) v.getTag();
		if (((CheckBox) v).isChecked()) {
			adapter.checkedCollections.add(collection);
		} else {
			adapter.checkedCollections.remove(collection);
		}
		if (adapter.checkedListener != null) {
			adapter.checkedListener.onCheckedCollectionsChanged(adapter.checkedCollections);
		}
	}
}
