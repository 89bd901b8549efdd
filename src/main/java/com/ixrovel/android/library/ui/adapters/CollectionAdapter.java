/*
 * ListView adapter that shows a collection tree, one row per visible item. Each collection type
 * has its own layout and view type, so recycled rows always match their layout. A row is marked
 * selected when its item equals the selected item. bindView tags the row with its collection,
 * writes a label and indents the row by its depth unless compactMode is set.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.utils.TreeListAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * A list of collections as a tree: one row per collection shown, in the layout of its type, with
 * its name, indented by its depth unless the list is compact.
 */
public class CollectionAdapter extends TreeListAdapter<ACollection> {
    protected final Context context;
    private final LayoutInflater inflater;
    /** Whether the rows are not indented by depth. */
    protected boolean compactMode;

    public CollectionAdapter(Context context, ACollection model, ACollection selectedItem) {
        // The false flag is passed to TreeListAdapter unchanged.
        super(model, selectedItem, false);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ACollection item = getTreeItem(position);
        // A convertView can be reused as is because getItemViewType gives only views of the same
        // type, and so the same layout.
        View view = convertView != null ? convertView : inflater.inflate(item.type.layoutId, parent, false);
        Row row = getRow(position);
        // Set on every bind so a recycled row does not keep the selection of its previous item.
        view.setSelected(item.equals(selectedItem));
        bindView(view, new ItemHolder(row.item, row.depth, row.sectionHeader));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ACollection.Type value, matching the ordinals returned below.
        return ACollection.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getTreeItem(position).type.ordinal();
    }

    protected void bindView(View view, ItemHolder itemHolder) {
        ACollection collection = itemHolder.item;
        // The row's tag holds its collection so click handlers can get it back from the view.
        view.setTag(collection);
        TextView titleView = (TextView) view.findViewById(com.google.android.gms.R.id.title_view);
        if (titleView != null) {
            // A collection with a metadata type shows that type's label; the others show their own
            // name.
            titleView.setText(collection.metadataType != null ? collection.metadataType.label : collection.name);
        }
        // In compact mode the padding is left untouched, so a recycled row keeps the padding it
        // already had.
        if (!compactMode) {
            // The left padding is depth times the indentation size; with a 24 px indentation, a
            // depth of 2 gives 48 px, and depth 0 gives none.
            view.setPadding(itemHolder.depth * context.getResources().getDimensionPixelSize(R.dimen.collectionsItemIndentation), 0, 0, 0);
        }
    }
}
