/*
 * Sends a checkbox's new state to the adapter for the item in the view holder that the adapter
 * stored in the checkbox tag.
 */
package com.ixrovel.android.library.ui.adapters;

import android.widget.CompoundButton;

final class DictionaryCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final DictionariesAdapter adapter;

	@Override public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		DictionariesAdapter.DictionaryViewHolder holder = (DictionariesAdapter.DictionaryViewHolder) compoundButton.getTag();
		adapter.updateItemChecked(holder.item, isChecked);
	}

	DictionaryCheckListener(DictionariesAdapter adapter) {
		this.adapter = adapter;
	}
}
