/*
 * Each section pairs a numeric root id with the string resource of its title; only the user's
 * collections exist, rooted at id 0.
 */
package com.ixrovel.library.filter;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * A section of the collections tree, with the id of its root and the string of its title.
 */
public enum CollectionSection {
    /** The collections the user made. */
    USER_COLLECTIONS(0, R.string.collections_label);

    public final int id;

    public final int resourceKey;

    CollectionSection(int id, int resourceKey) {
        this.id = id;
        this.resourceKey = resourceKey;
    }
}
