/*
 * Static holder of a single PartnerStrategy instance. It is built once when the class loads and
 * shared by every caller of getDefault.
 */
package com.ixrovel.android.partners;

import com.ixrovel.bookari.BookariServiceUrl;

import java.util.Collections;
import java.util.List;

/**
 * The partner strategies of the app.
 */
public final class PartnerStrategies {
    private static final PartnerStrategy DEFAULT = new DefaultPartnerStrategy();

    private PartnerStrategies() {
    }

    /**
     * @return the app's own store, which lists no partner downloads
     */
    public static PartnerStrategy getDefault() {
        return DEFAULT;
    }

    /**
     * Acts as its own DownloadBooks, so getDownloadBooks returns this and loadAll always yields an
     * empty, immutable list.
     */
    private static final class DefaultPartnerStrategy implements PartnerStrategy, PartnerStrategy.DownloadBooks {
        /**
         * The name is the enum constant's name and the home URL is its url field, so both come
         * from the same STORE_ASSIMIL entry.
         */
        private final Partner partner = new Partner(BookariServiceUrl.STORE_ASSIMIL.name());

        @Override
        public String getHomeUrl() {
            return BookariServiceUrl.STORE_ASSIMIL.url;
        }

        @Override
        public Partner getPartner() {
            return partner;
        }

        @Override
        public DownloadBooks getDownloadBooks() {
            return this;
        }

        @Override
        public List<DownloadBook> loadAll() {
            return Collections.emptyList();
        }
    }
}
