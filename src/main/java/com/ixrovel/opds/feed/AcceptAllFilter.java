/*
 * Shared stateless filter that accepts every catalog, so getFeeds keeps all cached catalogs of the
 * requested types.
 */
package com.ixrovel.opds.feed;

import com.google.common.base.Function;
import com.ixrovel.opds.model.OpdsCatalog;

final class AcceptAllFilter implements Function<OpdsCatalog, Boolean> {

    static final Function<OpdsCatalog, Boolean> INSTANCE = new AcceptAllFilter();

    public Boolean apply(final OpdsCatalog input) {
        return true;
    }

    private AcceptAllFilter() {
    }
}
