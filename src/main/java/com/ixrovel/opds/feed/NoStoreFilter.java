/*
 * Accepts only catalogs with a null store id; parseFeed uses it to pick the previously known
 * stores that may be removed as stale.
 */
package com.ixrovel.opds.feed;

import com.google.common.base.Function;
import com.ixrovel.opds.model.OpdsCatalog;

final class NoStoreFilter implements Function<OpdsCatalog, Boolean> {

    static final Function<OpdsCatalog, Boolean> INSTANCE = new NoStoreFilter();

    public Boolean apply(final OpdsCatalog catalog) {
        return catalog.storeId == null;
    }

    private NoStoreFilter() {
    }
}
