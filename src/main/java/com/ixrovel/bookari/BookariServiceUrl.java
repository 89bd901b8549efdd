/*
 * Lists the remote service endpoints the application calls, each with a numeric id, a base URL, a
 * category and two flags. The constructor builds rootUrl by adding a slash, so callers can append
 * relative paths directly. The four-argument constructor marks an entry active by default, and
 * URMS is the only constant built inactive.
 */
package com.ixrovel.bookari;

public enum BookariServiceUrl {
    DW(1, "https://svc1.readerhub.example", BookariServiceCategory.CATALOG, true),
    DISPATCH(2, "https://svc2.readerhub.example:8447", BookariServiceCategory.CATALOG, false),
    LCP(3, "https://svc3.readerhub.example", BookariServiceCategory.DRM, true),
    URMS(4, "https://svc2.readerhub.example:8444", BookariServiceCategory.DRM, false, false),
    STORE(5, "https://shop.vendorco.example", BookariServiceCategory.STORE, false),
    STORE_ASSIMIL(6, "https://shop.vendorco.example", BookariServiceCategory.STORE, true),
    CLOUD_ADMIN(7, "https://svc2.readerhub.example:8448", BookariServiceCategory.APP, false),
    APP_BUILDER(8, "https://svc2.readerhub.example:8445", BookariServiceCategory.APP, false),
    WEB_APP(9, "https://svc4.readerhub.example", BookariServiceCategory.APP, true),
    LICENSING(10, "http://keys.vendorco.example", BookariServiceCategory.APP, false),
    CLOUD(11, "https://svc5.readerhub.example", BookariServiceCategory.APP, false),
    AN_BACK(12, "http://search.partnerindex.example/backend", BookariServiceCategory.CATALOG, false),
    ECLUB_STORE(13, "https://tickets.eventhub.example", BookariServiceCategory.STORE, true),
    DW_CDN(14, "https://svc2.readerhub.example:8443", BookariServiceCategory.CATALOG, false);

    public final Integer id;
    public final String url;
    public final String rootUrl;

    public final boolean redundant;
    public final boolean active;

    public final BookariServiceCategory category;

    BookariServiceUrl(Integer id, String url, BookariServiceCategory category, boolean redundant) {
        this(id, url, category, redundant, true);
    }

    BookariServiceUrl(Integer id, String url, BookariServiceCategory category, boolean redundant, boolean active) {
        this.id = id;
        this.url = url;
        // rootUrl always ends in one added slash. For CLOUD that gives its url plus "/", which
        // LoyalizrApp joins with "sync/loyalizr/token" without adding its own separator.
        this.rootUrl = this.url + "/";

        this.category = category;
        this.redundant = redundant;
        this.active = active;
    }
}
