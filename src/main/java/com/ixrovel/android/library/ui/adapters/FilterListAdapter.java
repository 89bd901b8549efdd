/*
 * List adapter for filter choices that can show one optional header row above its items. A
 * non-zero header string resource adds that row at position 0, and getItemAt shifts every later
 * position down by one. getView picks a layout by item kind: rating entries use a rating layout
 * with an icon and a count, while all other items show a label and an optional item count. Each
 * view is tagged with its item, which is null for the header.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.common.data.CountedItem;
import com.hw.cookie.common.data.ListItem;
import com.hw.cookie.document.metadata.DocumentMetadata;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Document2;
import com.ixrovel.android.library.model.RatingDrawable;
import com.ixrovel.android.utils.BaseListAdapter;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringUtils;

import java.util.Collection;
import java.util.List;

public final class FilterListAdapter<T extends Document2, U extends ListItem> extends BaseListAdapter {
	/**
	 * When true, the count view is shown and filled for counted items that have a count above
	 * zero.
	 */
	public boolean showItemCount;
	private final int headerTextRes;
	private boolean showUuid;

	private FilterListAdapter(Context context, int layoutId, Collection<U> items, int headerTextRes) {
		super(context, items, layoutId);
		this.headerTextRes = headerTextRes;
		this.showUuid = false;
	}

	@Override
	public void setItems(List items) {
		super.setItems(items);
	}

	/**
	 * Zero for headerTextRes means the list has no header row.
	 */
	public static <T  extends Document2, U  extends ListItem> FilterListAdapter<T, U> create(Context context, int layoutId, Collection<U> items, int headerTextRes) {
		return new FilterListAdapter<>(context, layoutId, items, headerTextRes);
	}

	private boolean hasHeaderItem() {
		return headerTextRes != 0;
	}

	@Override
	public int getViewTypeCount() {
		// Type 1 is used for rating entries and type 0 for everything else, including the header.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The header's null item is not an instance of DocumentMetadata, so it falls into type 0.
		return getItemAt(position) instanceof DocumentMetadata ? 1 : 0;
	}

	@Override
	public int getCount() {
		return super.getCount() + (hasHeaderItem() ? 1 : 0);
	}

	@Override
	public Object getItem(int location) {
		return getItemAt(location);
	}

	public U getItemAt(int position) {
		// With a header, position 0 becomes -1 and returns null, and position 3 reads underlying
		// item 2; without a header, positions map directly.
		if (hasHeaderItem() && --position < 0) {
			return null;
		}

		return (U) super.getItem(position);
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		U item = getItemAt(position);

		View view;

		// A recycled view is reused as is; the view types above make the list pass back a view
		// inflated with the layout that matches this row.
		if (oldView != null) {
			view = oldView;
		} else {
			view = item instanceof DocumentMetadata ? this.inflater.inflate(R.layout.filters_item_rating, parent, false) : this.inflater.inflate(this.layoutId, parent, false);
		}

		final TextView titleView = (TextView) view.findViewById(com.google.android.gms.R.id.title_view);
		TextView textCount = (TextView) view.findViewById(R.id.nb_items);
		ViewUtils.setVisible(textCount, showItemCount);
		// Cleared on every bind so a recycled row does not keep the count of the item it showed
		// before.
		if (textCount != null) textCount.setText(null);

		if (item == null) {
			titleView.setText(this.headerTextRes);
		} else if (item instanceof DocumentMetadata) {
			DocumentMetadata rating = (DocumentMetadata) item;
			((ImageView) view.findViewById(com.desk.android.sdk.R.id.image)).setImageResource(RatingDrawable.drawableFor(rating.score));
			((TextView) view.findViewById(R.id.count)).setText(formatLabel(rating.count + "", item));
		} else {
			final String label = StringUtils.orDefault(item.getLabel(), "");
			// Folder labels are cut in the middle so both ends of the path stay readable; other
			// labels are cut at the end.
			titleView.setEllipsize(item instanceof Metadata2 && ((Metadata2) item).type == TypeMetadata.FOLDER ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);

			if (item instanceof CountedItem) {
				final CountedItem ci = (CountedItem) item;
				// A count of zero leaves the cleared text empty instead of showing "0".
				if (textCount != null && showItemCount && ci.getCount() > 0) {
					textCount.setText(TextFormatter.formatNumber(this.context, ci.getCount()));
				}
			}
			titleView.setText(formatLabel(label, item));
		}

		view.setTag(item);

		return view;
	}

	private String formatLabel(String label, U item) {
		// With showUuid set, a Metadata2 label gains a uuid suffix, for example "Poetry
		// (uuid:42)"; any other item keeps its label unchanged.
		return showUuid && item instanceof Metadata2 ? (label + " (uuid:" + ((Metadata2) item).uuid + ")") : label;
	}

}
