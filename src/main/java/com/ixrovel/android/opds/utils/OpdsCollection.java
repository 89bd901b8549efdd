/*
 * Represents an item in the filter and OPDS collection lists: either a category, created with a
 * name and preference id, or an OPDS catalog, which takes its title and id from the catalog. Each
 * item gets a unique key built from its type and preference id.
 */
package com.ixrovel.android.opds.utils;

import android.support.annotation.LayoutRes;

import com.ixrovel.android.utils.KeyedItem;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsCatalog;

public final class OpdsCollection extends KeyedItem<OpdsCollection> {

    public boolean selected;
    public String title;
    public final Type type;
    private final int preferenceId;
    public OpdsCatalog opdsEntry;

    private OpdsCollection(Type type, String title, int preferenceId) {
        this.type = type;
        this.title = title;
        this.preferenceId = preferenceId;
        // The enabled field comes from KeyedItem; new items start enabled.
        this.enabled = true;
    }

    public OpdsCollection(OpdsCatalog opdsEntry) {
        this(Type.OPDS, opdsEntry.getTitle(), opdsEntry.id);
        this.opdsEntry = opdsEntry;
    }

    @Override
    public Long getKey() {
        // NOTE: compound id based on type + preference value
        return (((long) type.preferenceType) << 32) | preferenceId;
    }

    public static OpdsCollection createCategory(String name, int preferenceId) {
        return new OpdsCollection(Type.CATEGORY, name, preferenceId);
    }


    public enum Type {
        /**
         * Each type pairs the code used in the key with the layout used to show the item.
         */
        CATEGORY(1, R.layout.filters_item_category), OPDS(2, R.layout.opds_item_category), EDIT(100,
            R.layout.opds_manage_header);

        public final int layout;
        public final int preferenceType;

        Type(int preferenceType, @LayoutRes int layout) {
            this.preferenceType = preferenceType;
            this.layout = layout;
        }

    }
}
