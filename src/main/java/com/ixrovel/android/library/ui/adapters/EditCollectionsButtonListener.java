/*
 * One listener instance can serve both buttons, because only the clicked view's id is forwarded.
 * The receiving listener tells the buttons apart by that id, so any other view using this listener
 * sends its own id.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

/**
 * The create and edit buttons of the collections section: the listener is told the view's id
 * (R.id.collection_create or R.id.collection_edit).
 */
final class EditCollectionsButtonListener implements View.OnClickListener {
	private final CollectionTreeAdapter adapter;

	EditCollectionsButtonListener(CollectionTreeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		// Clicks are ignored while no listener is set.
		if (adapter.editCollectionsListener != null) {
			adapter.editCollectionsListener.onEditCollectionsClicked(v.getId());
		}
	}
}
