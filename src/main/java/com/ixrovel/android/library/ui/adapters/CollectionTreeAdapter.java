/*
 * Shows a tree of collections as list rows, with section headers, indentation by depth, and
 * optional checkboxes, item counts and more buttons. Rows come from the TreeAdapter base, and each
 * row uses the layout of its collection Type. createRowView inflates that layout once and attaches
 * click listeners. bindView then fills the row on every call and stores the collection in view
 * tags, so the listeners can tell which collection was tapped. Callers set the public show flags,
 * checkedCollections and the listener fields before rows are bound.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.document.metadata.MetadataType;
import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.library.model.ACollection.Type;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.android.utils.TreeAdapter;
import com.ixrovel.android.utils.TreeNode;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Collection;
import java.util.Set;

/**
 * An adapter to display a tree of collections
 */
public class CollectionTreeAdapter extends TreeAdapter<ACollection> {
	protected final Context context;
	private final Drawable expandSectionIcon;
	private final Drawable unexpandSectionIcon;
	private final Drawable expandPopupIcon;
	private final Drawable unexpandPopupIcon;
	private final Drawable goIcon;
	protected final LayoutInflater inflater;
	private final Resources resources;

	/**
	 * When true, checkboxes get listeners at inflation and are shown and checked in bindView;
	 * checkedCollections must then be non-null.
	 */
	public boolean showCheckboxes;
	public boolean showMoreButton;
	public boolean showItemCount;
	protected boolean showToggle;

	/**
	 * Read by bindView to check each checkbox; it must be set whenever showCheckboxes is true.
	 */
	public Set<ACollection> checkedCollections;

	public final TreeAdapter<ACollection>.ToggleClickListener toggleClickListener = new ToggleClickListener();
	public EditCollectionListener editListener;
	public EditCollectionsClickListener editCollectionsListener;
	public CheckedCollectionsListener checkedListener;
	/**
	 * Marks a Checkable row as checked; this is separate from the base selectedItem, which drives
	 * setSelected.
	 */
	public ACollection selectedCollection;

	public CollectionTreeAdapter(Context context, ACollection model, ACollection selectedItem) {
		this(context, model, selectedItem, true);
	}

	/**
	 * The given selected item and expand flag go to the tree base; the toggle column is shown by
	 * default.
	 */
	public CollectionTreeAdapter(Context context, ACollection model, ACollection selectedItem, boolean expandCollections) {
		super(model, selectedItem, expandCollections);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.expandSectionIcon = AppCompatResources.getDrawable(context, R.drawable.ic_treeview_expand_section);
		this.unexpandSectionIcon = AppCompatResources.getDrawable(context, R.drawable.ic_treeview_unexpand_section);
		this.expandPopupIcon = AppCompatResources.getDrawable(context, R.drawable.ic_treeview_expand_popup);
		this.unexpandPopupIcon = AppCompatResources.getDrawable(context, R.drawable.ic_treeview_unexpand_popup);
		this.goIcon = AppCompatResources.getDrawable(context, R.drawable.ic_treeview_go);
		showToggle = true;
	}

	/**
	 * Marks the collections with the given ids as checked and refreshes the list.
	 */
	public final void setCheckedCollectionIds(Set<Long> checkedCollectionIds) {
		// The rows are rebuilt before notifyDataSetChanged so the refreshed views see the new
		// check state.
		rootItem.checkCollections(checkedCollectionIds);
		rebuildRows();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return getTreeItem(position).getId();
	}

	@Override
	protected final boolean isSectionHeader(TreeNode item, TreeNode nextItem) {
		ACollection collection = (ACollection) item;
		ACollection nextCollection = (ACollection) nextItem;
		return (collection.type != Type.USER_COLLECTION) || (nextCollection != null && nextCollection.type != Type.USER_COLLECTION);
	}

	public final int getPositionFor(MetadataType data) {
		// Rows are built first so the scan sees the current expansion state; the result is the
		// index of the first row with that metadata type, or 0 when none match.
		ensureRowsBuilt();
		int position = 0;
		for (TreeAdapter<ACollection>.Row row : getRows()) {
			if (row.item.metadataType == data) {
				return position;
			}
			position++;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	protected final View getRowView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are inflated only when none is recycled; reuse works because getItemViewType
			// keys recycled views by Type, so a reused view already has this row's layout.
			convertView = createRowView(getTreeItem(position).type, parent);
		}
		TreeAdapter<ACollection>.Row row = getRow(position);
		// The selected state is refreshed on each bind because a recycled view may keep the state
		// of another row.
		convertView.setSelected(row.item.equals(selectedItem));
		bindView(convertView, row);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per Type constant, matching the ordinal returned by getItemViewType.
		return Type.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getTreeItem(position).type.ordinal();
	}

	protected final View createRowView(Type type, ViewGroup parent) {
		View view = inflater.inflate(type.layoutId, parent, false);
		// Both the checkbox listener and the more button listener are attached only when
		// checkboxes are on at inflation, so turning the flag on later leaves already inflated
		// rows without listeners.
		if (showCheckboxes) {
			CheckBox checkBox = (CheckBox) view.findViewById(com.desk.android.sdk.R.id.checkbox);
			if (checkBox != null) {
				checkBox.setOnClickListener(new CollectionCheckClickListener(this));
			}

			ImageView moreImage = (ImageView) view.findViewById(R.id.more);
			if (moreImage != null) {
				moreImage.setOnClickListener(new CollectionEditClickListener(this));
			}
		}

		// Rows of these two types must contain the create and edit views, because
		// setupActionButtons casts them to ImageView and uses them directly; the delete view is
		// always hidden.
		if (type == Type.EDIT_COLLECTIONS || type == Type.CATEGORY) {
			setupActionButtons(view.findViewById(R.id.collection_create));
			setupActionButtons(view.findViewById(R.id.collection_edit));
			ViewUtils.setGone(view.findViewById(R.id.delete));
		}

		return view;
	}

	private void setupActionButtons(View view) {
		// Both buttons are tinted with the theme's filter panel text color and share one listener
		// type that reports to the adapter.
		final int drawableTint = ViewUtils.getThemeColor(context, R.attr.filterPanelTextColor);
		ViewUtils.tintImage((ImageView) view, drawableTint);
		view.setOnClickListener(new EditCollectionsButtonListener(this));
	}

	protected void bindView(View rowView, TreeAdapter<ACollection>.Row row) {
		final ACollection collection = row.item;
		// Edit-collections rows keep only what createRowView set up and get no tag, so tag-based
		// listeners never see them.
		if (collection.type == Type.EDIT_COLLECTIONS) {
			return;
		}

		rowView.setTag(collection);
		TextView titleView = (TextView) rowView.findViewById(com.google.android.gms.R.id.title_view);
		// A metadata label takes precedence over the collection's own name.
		titleView.setText(collection.metadataType != null ? collection.metadataType.label : collection.name);

		TextView nbItemsView = (TextView) rowView.findViewById(R.id.nb_items);
		ViewUtils.setVisible(nbItemsView, showItemCount);
		if (nbItemsView != null && showItemCount) {
			// Counts appear only on user collections; a negative count such as -1 leaves the field
			// blank.
			if (collection.type == Type.USER_COLLECTION && collection.itemCount >= 0) {
				nbItemsView.setText(TextFormatter.formatNumber(context, collection.itemCount));
			} else {
				nbItemsView.setText(null);
			}
		}

		View toggle = rowView.findViewById(R.id.toggle);
		if (toggle != null) {
			// A user collection with no children gets no toggle listener, but categories keep it
			// even when empty; the tag is set only when a listener is attached.
			if (collection.children.size() <= 0 && collection.type == Type.USER_COLLECTION) {
				toggle.setOnClickListener(null);
			} else {
				toggle.setOnClickListener(toggleClickListener);
				toggle.setTag(collection);
			}
			ViewUtils.setVisible(toggle, showToggle);
		}

		if (collection.type == Type.USER_COLLECTION) {
			int indentByDepth = resources.getDimensionPixelSize(R.dimen.collectionsItemIndentation);
			// Indentation grows with depth, so depth 2 with a 16px dimension gives 32px of left
			// padding; the other paddings are reset to 0.
			rowView.setPadding(row.depth * indentByDepth, 0, 0, 0);
			if (toggle != null) {
				ImageView img = (ImageView) toggle;
				// A leaf shows the go icon and cannot be clicked; a parent shows the collapse or
				// expand popup icon for its state.
				if (collection.children.isEmpty()) {
					img.setImageDrawable(goIcon);
					img.setClickable(false);
				} else if (collection.expanded) {
					img.setImageDrawable(unexpandPopupIcon);
					img.setClickable(true);
				} else {
					img.setImageDrawable(expandPopupIcon);
					img.setClickable(true);
				}
			}
		} else if (collection.type == Type.CATEGORY) {
			ImageView expandImage = (ImageView) rowView.findViewById(R.id.expand);
			if (expandImage != null) {
				expandImage.setImageDrawable(row.item.expanded ? unexpandSectionIcon : expandSectionIcon);
				ViewUtils.tintImage(expandImage, ViewUtils.getThemeColor(context, R.attr.filterPanelTextColor));

				// The category's controls are only shown or hidden when the row layout has an
				// expand image.
				View collectionControls = rowView.findViewById(R.id.collection_controls);
				ViewUtils.setVisible(collectionControls, collection.controlsVisible);
			}
		}

		//checkboxes
		if (showCheckboxes) {
			CheckBox checkBox = (CheckBox) rowView.findViewById(com.desk.android.sdk.R.id.checkbox);
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
				// The tag lets the checkbox listener find the collection this recycled checkbox
				// now shows.
				checkBox.setChecked(checkedCollections.contains(collection));
				checkBox.setTag(collection);
			}
		}

		ImageView moreImage = (ImageView) rowView.findViewById(R.id.more);
		if (moreImage != null) {
			// The tag is refreshed on every bind so the edit listener reports the collection
			// currently shown in this row.
			moreImage.setTag(collection);
			ViewUtils.setVisible(moreImage, showMoreButton);
		}

		if (rowView instanceof Checkable) {
			Checkable checkableRowView = (Checkable) rowView;
			// Only row layouts that implement Checkable show the selected collection this way.
			checkableRowView.setChecked(collection.equals(selectedCollection));
		}
	}

	/**
	 * Receives the collection and the tapped more button.
	 */
	public interface EditCollectionListener {
		void onEditCollectionPressed(ACollection collection, View view);
	}

	public interface EditCollectionsClickListener {
		void onEditCollectionsClicked(int position);
	}

	public interface CheckedCollectionsListener {
		void onCheckedCollectionsChanged(Collection<ACollection> checkedCollections);
	}
}
