/*
 * Toggles the selected flag of the item in a tapped row. It then sets the checkbox to match, and
 * the adapter's equality guard ignores the check event this fires.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

import com.ixrovel.android.library.model.DictionaryItem;

final class DictionaryClickListener implements View.OnClickListener {
	private final DictionariesAdapter adapter;

	@Override public final void onClick(View view) {
		DictionariesAdapter.DictionaryViewHolder holder = (DictionariesAdapter.DictionaryViewHolder) view.getTag();
		DictionaryItem item = holder.item;
		adapter.updateItemChecked(item, !item.selected);
		holder.checkBox.setChecked(holder.item.selected);
	}

	DictionaryClickListener(DictionariesAdapter adapter) {
		this.adapter = adapter;
	}
}
