/*
 * Lists dictionaries with a checkbox each, and keeps the item's selected flag, the managing
 * activity's selection and the checkbox in agreement. One click listener on the row and one check
 * listener on the checkbox are shared by all rows. Each finds the current item through the view
 * holder stored in the view tags. Both routes go through updateItemChecked.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.desk.android.sdk.R;
import com.ixrovel.android.library.activities.DictionariesManagementActivity;
import com.ixrovel.android.library.model.DictionaryItem;
import com.ixrovel.android.utils.SimpleListAdapter;

import java.util.List;

public final class DictionariesAdapter extends SimpleListAdapter<DictionaryItem> {

	/**
	 * The holder is stored as the tag of both the row and its checkbox; item is reassigned on
	 * every bind.
	 */
	public static final class DictionaryViewHolder {
		public DictionaryItem item;
		public CheckBox checkBox;
		public TextView titleView;
		public TextView descriptionView;
	}

	private DictionariesManagementActivity activity;
	private View.OnClickListener itemClickListener;
	private CompoundButton.OnCheckedChangeListener checkListener;

	public DictionariesAdapter(DictionariesManagementActivity activity, int layoutId, List<DictionaryItem> dictionaries) {
		super(activity, dictionaries, layoutId);
		this.activity = activity;
		this.itemClickListener = new DictionaryClickListener(this);
		this.checkListener = new DictionaryCheckListener(this);
	}

	@Override public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			DictionaryViewHolder holder = new DictionaryViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.titleView = (TextView) convertView.findViewById(com.google.android.gms.R.id.title_view);
			holder.descriptionView = (TextView) convertView.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.description);
			convertView.setTag(holder);
			// Tagging the checkbox with the holder lets the check listener reach the item without
			// a position.
			holder.checkBox.setTag(holder);

			convertView.setOnClickListener(itemClickListener);
			holder.checkBox.setOnCheckedChangeListener(checkListener);
		}

		DictionaryViewHolder tag = (DictionaryViewHolder) convertView.getTag();
		// The item is set before setChecked below; the check change fires the listener, which then
		// finds the holder already up to date.
		tag.item = getItem(position);
		if (tag.item != null) {
			setTextIfPresent(tag.titleView, tag.item.title);
			setTextIfPresent(tag.descriptionView, tag.item.description);
			// If this changes the checkbox, the check listener fires, but updateItemChecked
			// ignores it because the value already equals item.selected.
			tag.checkBox.setChecked(tag.item.selected);
		}
		return convertView;
	}

	private static void setTextIfPresent(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	void updateItemChecked(DictionaryItem item, boolean isChecked) {
		// The equality guard makes repeated or echoed calls do nothing; this stops the activity
		// from adding or removing the same item twice.
		if (item.selected != isChecked) {
			item.selected = isChecked;
			if (isChecked) {
				activity.addSelectedItem(item);
			} else {
				activity.removeSelectedItem(item);
			}
			activity.updateButton();
			// The list is refreshed so each checkbox matches the new selected flag.
			notifyDataSetChanged();
		}
	}
}
