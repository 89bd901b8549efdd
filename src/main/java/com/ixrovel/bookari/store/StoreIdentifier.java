/*
 * Defines the stores that products are sold through, each with a numeric id, a string identifier,
 * display data, a root URL, a product type and a marketplace flag. The two shorter constructors
 * reuse rootUrl as fallbackUrl and pass on to the full one, so every listed constant has the same
 * root and fallback URL. Lookups by identifier or id scan values() and return a default chosen by
 * the caller, UNKNOWN unless given. enabledValues and enabledValuesForProductType return new lists
 * that leave out BOOKARI_DEPRECATED.
 */
package com.ixrovel.bookari.store;

import com.ixrovel.bookari.BookariServiceUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public enum StoreIdentifier {
    UNKNOWN(0, "", "Readerhub", BookariServiceUrl.STORE_ASSIMIL.url, "#ff3366", "-", ProductType.BOOK),
    @Deprecated
    BOOKARI_DEPRECATED(1, "bookari-store", "Readerhub", BookariServiceUrl.STORE_ASSIMIL.url, "#ff3366", "Vendorco", ProductType.BOOK),
    ASSIMIL_IXROVEL(2, "bookari-assimil-store", "Linguapub Vendorco", BookariServiceUrl.STORE_ASSIMIL.url, "#3cc6ac", "Vendorco", ProductType.BOOK),
    ASSIMIL(3, "assimil", "Linguapub", "http://www.linguapub.example", "#3cc6ac", "Linguapub", ProductType.BOOK),
    ECLUB(4, "eclub-ixrovel", "Eventhub", BookariServiceUrl.ECLUB_STORE.url, "#3cc6ac", "Vendorco", ProductType.EVENT_TICKET, true);

    public static final String DEFAULT_LANGUAGE_CODE = "en";

    public static final String PARAM_NAME = "storeIdentifier";

    public final int id;
    public final String identifier;
    public final String storeName;
    public final String rootUrl;
    public final String fallbackUrl;
    public final String mainColor;
    public final String sellerName;
    public final ProductType productType;
    public final boolean marketplace;
    public final String defaultLanguageCode;

    StoreIdentifier(int id, String identifier, String storeName, String rootUrl, String mainColor, String sellerName, ProductType productType) {
        // Marketplace defaults to false here; only ECLUB passes true, through the next
        // constructor.
        this(id, identifier, storeName, rootUrl, rootUrl, mainColor, sellerName, productType, false);
    }

    StoreIdentifier(int id, String identifier, String storeName, String rootUrl, String mainColor, String sellerName, ProductType productType, boolean isMarketplace) {
        this(id, identifier, storeName, rootUrl, rootUrl, mainColor, sellerName, productType, isMarketplace);
    }

    StoreIdentifier(int id, String identifier, String storeName, String rootUrl, String fallbackUrl, String mainColor, String sellerName, ProductType productType, boolean isMarketplace) {
        this.id = id;
        this.identifier = identifier;
        this.storeName = storeName;
        this.rootUrl = rootUrl;
        this.fallbackUrl = fallbackUrl;
        this.mainColor = mainColor;
        this.sellerName = sellerName;
        this.productType = productType;
        this.marketplace = isMarketplace;
        // An enum constructor may read this static field only because it is a compile-time
        // constant, so every store gets "en".
        this.defaultLanguageCode = DEFAULT_LANGUAGE_CODE;
    }

    public String getStoreName() {
        return storeName;
    }

    public static StoreIdentifier fromIdentifier(String identifier) {
        return fromIdentifier(identifier, UNKNOWN);
    }

    public static StoreIdentifier fromIdentifier(String identifier, StoreIdentifier defaultValue) {
        if(identifier == null) {
            return defaultValue;
        }

        for (StoreIdentifier storeIdentifier : StoreIdentifier.values()) {
            // UNKNOWN's identifier is empty, so an empty string returns UNKNOWN even when a
            // different defaultValue is passed. Matching ignores case, so "ASSIMIL" finds ASSIMIL.
            if(StringUtils.equalsIgnoreCase(identifier, storeIdentifier.identifier)) {
                return storeIdentifier;
            }
        }
        return defaultValue;
    }

    public static StoreIdentifier from(Integer id) {
        return from(id, UNKNOWN);
    }

    public static StoreIdentifier from(Integer id, StoreIdentifier defaultValue) {
        if (id == null) {
            return defaultValue;
        }
        for (StoreIdentifier storeIdentifier : StoreIdentifier.values()) {
            // The Integer is unboxed for the comparison after the null check; 0 yields UNKNOWN
            // itself, not defaultValue.
            if (storeIdentifier.id == id) {
                return storeIdentifier;
            }
        }
        return defaultValue;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public static List<StoreIdentifier> enabledValues() {
        List<StoreIdentifier> storeIdentifiers = new ArrayList<>();
        for (StoreIdentifier storeIdentifier : StoreIdentifier.values()) {
            // UNKNOWN stays in the result, so callers get UNKNOWN, ASSIMIL_IXROVEL, ASSIMIL and
            // ECLUB in declaration order.
            if(storeIdentifier != BOOKARI_DEPRECATED) {
                storeIdentifiers.add(storeIdentifier);
            }
        }
        return storeIdentifiers;
    }

    /**
     * BOOK gives UNKNOWN, ASSIMIL_IXROVEL and ASSIMIL; EVENT_TICKET gives ECLUB; a null
     * productType gives an empty list.
     */
    public static List<StoreIdentifier> enabledValuesForProductType(ProductType productType) {
        List<StoreIdentifier> storeIdentifiers = new ArrayList<>();
        for (StoreIdentifier storeIdentifier : StoreIdentifier.values()) {
            // Both conditions must hold, so the deprecated store never appears, even though it is
            // a BOOK store.
            if(storeIdentifier.productType == productType && storeIdentifier != BOOKARI_DEPRECATED) {
                storeIdentifiers.add(storeIdentifier);
            }
        }
        return storeIdentifiers;
    }
}
