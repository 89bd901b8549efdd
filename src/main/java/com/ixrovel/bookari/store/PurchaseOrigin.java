/*
 * Lists where a purchase was started, each with a numeric id and whether it came from inside the
 * app. from(int) resolves an id and returns UNKNOWN, which counts as an app origin, for any
 * unlisted value.
 */
package com.ixrovel.bookari.store;

public enum PurchaseOrigin {
    APP_INFOS_BUY(1, true),
    APP_STORE_ODPS(2, true),
    APP_NAV_PANEL_BUY(3, true),
    BOOK_DISABLED_MENU(4, true),
    BOOKARI_WEBSITE(5, false),
    ASSIMIL_APPLIVRE(6, false),
    ASSIMIL_WEBSITE(7, false),
    APP_WEBAPP_PAGE(8, true),
    LESSON_COMPLETED(9, true),
    MARKET(10, true),
    ECLUB_WEBSITE(11, false),
    EVENTBRITE(12, false),
    UNKNOWN(0, true)
    ;

    public final int id;
    public boolean isApp;

    PurchaseOrigin(int id, boolean isApp) {
        this.id = id;
        this.isApp = isApp;
    }

    public static PurchaseOrigin from(int id) {
        for(PurchaseOrigin origin : PurchaseOrigin.values()) {
            if(origin.id == id) {
                return origin;
            }
        }
        return UNKNOWN;
    }
}
