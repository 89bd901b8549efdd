/*
 * Opens the edit dialog of a catalog on a long click. The catalog is read from the row tag that
 * the feed adapter's getView sets.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;
import android.widget.AdapterView;

import com.ixrovel.opds.model.OpdsCatalog;

/**
 * A long click on one of the user's catalogs opens its edit dialog; stores can't be edited.
 */
final class CatalogLongClickListener implements AdapterView.OnItemLongClickListener {
    private final OpdsHomeActivity activity;

    CatalogLongClickListener(OpdsHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Category rows carry no catalog tag, and stores aren't editable. For both the method
        // returns false, so the long click isn't consumed.
        if (view.getTag() instanceof OpdsCatalog && ((OpdsCatalog) view.getTag()).isEditable()) {
            activity.showCatalogDialog((OpdsCatalog) view.getTag());
            return true;
        }
        return false;
    }
}
