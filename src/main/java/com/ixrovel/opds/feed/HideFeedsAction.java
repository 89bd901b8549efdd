/*
 * Transaction body that marks each given catalog, and every catalog in its store group, as hidden
 * and saves it through the manager's DAO. A catalog with a null or zero store id is handled alone,
 * because getStoreGroup returns just that catalog.
 */
package com.ixrovel.opds.feed;

import com.hw.cookie.jdbc.TransactionCallback;
import com.ixrovel.opds.model.OpdsCatalog;

import java.util.Collection;
import java.util.List;

public final class HideFeedsAction implements TransactionCallback {

    private final OpdsFeedManager manager;

    private final Collection<OpdsCatalog> feeds;

    public void execute() {
        final OpdsFeedManager fManager = this.manager;
        for (OpdsCatalog feed : this.feeds) {
            List<OpdsCatalog> storeGroup = fManager.getStoreGroup(feed);
            for (OpdsCatalog oc : storeGroup) {
                oc.hidden = true;
                fManager.dao.save(oc);
            }
        }
    }

    public HideFeedsAction(final OpdsFeedManager manager, final Collection<OpdsCatalog> opdsCatalogs) {
        this.manager = manager;
        this.feeds = opdsCatalogs;
    }
}
