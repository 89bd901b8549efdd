/*
 * Presents the collection tree as a flat spinner list. The constructor expands every node and
 * hides the toggles so that all nodes are rows. getView draws the closed spinner's single row, and
 * getDropDownView reuses the tree adapter's row views with extra indentation. indexOf maps
 * collection metadata back to a row position for preselection.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.library.ui.adapters.CollectionTreeAdapter;
import com.ixrovel.android.utils.Tree;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class CollectionSpinnerAdapter extends CollectionTreeAdapter implements SpinnerAdapter {

    /**
     * Left indentation in pixels, read from the collectionsItemIndentation dimension.
     */
    private final int indentPx;

    public CollectionSpinnerAdapter(Context context, ACollection rootCollection, ACollection selectedCollection) {
        super(context, rootCollection, selectedCollection, false);

        // Expanding everything before notifying makes every node a row, so positions match the
        // flattened tree that indexOf scans.
        rootCollection.expandAll();
        showToggle = false;
        notifyDataSetChanged();

        this.indentPx = context.getResources().getDimensionPixelSize(R.dimen.collectionsItemIndentation);
    }

    @Override
    public final View getDropDownView(int selectedPosition, View view, ViewGroup parent) {
        view = super.getRowView(selectedPosition, view, parent);

        TextView name = (TextView) view.findViewById(com.google.android.gms.R.id.title_view);
        name.setTextColor(ViewUtils.getColorFromAttr(context, R.attr.text_color));

        ViewUtils.setGone(view.findViewById(R.id.separator));

        // User collection rows keep the left padding the row view already has and add indentPx to
        // it; any other row type gets indentPx alone. For example, with indentPx 16 and a row
        // padded 32, a user row starts at 48 and a section row at 16.
        view.setPadding(getCollection(selectedPosition).type == ACollection.Type.USER_COLLECTION ? indentPx + view.getPaddingLeft() : indentPx, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    @Override
    public final View getView(int selectedPosition, View view, ViewGroup parent) {
        if (view == null) {
            // Only a null view creates a row for this position's type. Recycled views are rebound
            // whatever row type they were made for, since getViewTypeCount reports one type.
            view = createRowView(getCollection(selectedPosition).type, parent);
        }

        Tree<ACollection>.Node dataHolder = getNode(selectedPosition);
        bindView(view, dataHolder);

        TextView name = (TextView) view.findViewById(com.google.android.gms.R.id.title_view);
        name.setText(dataHolder.value.name);
        name.setTextColor(ViewUtils.getColorFromAttr(context, R.attr.text_color));

        // The closed spinner row gets indentPx on the left and no other padding, whatever the
        // collection's depth.
        view.setPadding(indentPx, 0, 0, 0);

        ViewUtils.setGone(view.findViewById(R.id.separator));
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    /** @return the position of the collection's row; 0 (the section: no parent) when null or not shown */
    final int indexOf(CollectionInfo collection) {
        for (int i = 0; i < getCount(); i++) {
            if (getCollection(i).isFor(collection)) {
                return i;
            }
        }
        return 0;
    }
}
