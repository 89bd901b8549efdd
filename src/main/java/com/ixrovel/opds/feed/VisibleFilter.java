/*
 * Predicate behind filterVisible: it keeps catalogs not marked hidden and lets null entries
 * through.
 */
package com.ixrovel.opds.feed;

import com.google.common.base.Predicate;
import com.ixrovel.opds.model.OpdsCatalog;

final class VisibleFilter implements Predicate<OpdsCatalog> {

    static final Predicate<OpdsCatalog> INSTANCE = new VisibleFilter();

    public boolean apply(final OpdsCatalog c) {
        return c == null || !c.hidden;
    }

    private VisibleFilter() {
    }
}
