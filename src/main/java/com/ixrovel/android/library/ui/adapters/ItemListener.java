/*
 * Callbacks for when a document item of type T is added, removed or changed.
 */
package com.ixrovel.android.library.ui.adapters;

import com.hw.cookie.document.model.Document2;

public interface ItemListener<T extends Document2> {
	void onItemAdded(T item);

	void onItemRemoved(T item);

	void onItemChanged(T profile);
}
