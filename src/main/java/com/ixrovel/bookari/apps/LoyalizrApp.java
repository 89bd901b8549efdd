/*
 * Describes the client applications known to the code, identified by id, short name and Android or
 * iOS package name. Each of these resolves back to a constant, with UNKNOWN as the fallback. The
 * default link URLs are built from the ASSIMIL_IXROVEL store root when the class is initialised,
 * and LOYALIZR_PREFIX is built from the CLOUD service root.
 */
package com.ixrovel.bookari.apps;

import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.bookari.store.StoreIdentifier;

import org.apache.commons.lang.StringUtils;

public enum LoyalizrApp {
    /**
     * StoreIdentifier.ASSIMIL_IXROVEL.rootUrl is the plain service url with no trailing slash, so
     * "/read/" supplies the separator.
     */
    BOOKARI_FREE(1, "bookariFree", "com.ixrovel.reader.android.lite", "com.ixrovel.reader.free",
            "YOUR_APP_STORE_ID_FREE", StoreIdentifier.ASSIMIL_IXROVEL.rootUrl + "/read/", 447 ),
    BOOKARI_PREMIUM(2, "bookariPremium", "com.ixrovel.reader.android", "com.ixrovel.reader.premium",
            "YOUR_APP_STORE_ID_PREMIUM", StoreIdentifier.ASSIMIL_IXROVEL.rootUrl + "/read/", 447),
    ASSIMIL(3, "assimil","com.ixrovel.assimil", "com.ixrovel.assimil",
            "YOUR_APP_STORE_ID_LANGUAGE", StoreIdentifier.ASSIMIL_IXROVEL.rootUrl + "/read", 1),
    UNKNOWN(0, "", null, null, null, StoreIdentifier.ASSIMIL_IXROVEL.rootUrl + "/read/", 1)  ;

    /**
     * CLOUD.rootUrl already ends in a slash, so the suffix starts without one.
     */
    public static final String LOYALIZR_PREFIX = BookariServiceUrl.CLOUD.rootUrl + "sync/loyalizr/token";

    public final int id;
    public final String name;
    public final String androidPackageName;
    public final String iOsPackageName;
    public final String iOsIsi;
    public final String defaultDfl;
    public final int amv;

    LoyalizrApp(int id, String name, String androidPackageName, String iOsPackageName, String isi, String defaultDfl, int amv) {
        this.id = id;
        this.name = name;
        this.androidPackageName = androidPackageName;
        this.iOsPackageName = iOsPackageName;
        this.iOsIsi = isi;
        this.defaultDfl = defaultDfl;
        this.amv = amv;
    }

    public static LoyalizrApp from(int id) {
        for (LoyalizrApp loyalizrApp : values()) {
            // An id of 0 and any unlisted id both resolve to UNKNOWN.
            if (loyalizrApp.id == id) {
                return loyalizrApp;
            }
        }
        return UNKNOWN;
    }

    public boolean hasCustomPackageName() {
        return this == ASSIMIL;
    }

    public static LoyalizrApp fromName(String name) {
        // Null or empty input returns UNKNOWN at once. The loop then compares ignoring case, so
        // "BookariFree" finds BOOKARI_FREE.
        if(StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        for (LoyalizrApp loyalizrApp : values()) {
            if (loyalizrApp.name.equalsIgnoreCase(name)) {
                return loyalizrApp;
            }
        }
        return UNKNOWN;
    }

    public static LoyalizrApp fromPackageName(String packageName) {
        if(StringUtils.isEmpty(packageName)) {
            return UNKNOWN;
        }

        // UNKNOWN has no package names, so compare from the non-null argument
        for (LoyalizrApp loyalizrApp : values()) {
            // A match on either platform's package counts; ASSIMIL uses the same string for both.
            if (packageName.equalsIgnoreCase(loyalizrApp.androidPackageName) || packageName.equalsIgnoreCase(loyalizrApp.iOsPackageName)) {
                return loyalizrApp;
            }
        }
        return UNKNOWN;
    }
}
