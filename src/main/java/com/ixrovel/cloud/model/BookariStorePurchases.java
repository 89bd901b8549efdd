/*
 * Wraps the raw purchases string so callers can check, through the null-tolerant static isValid,
 * whether there is anything to read.
 */
package com.ixrovel.cloud.model;

/**
 * The account's purchases in the partner store, as the cloud returns them: the raw "my purchases"
 * document that CloudService.resolvePurchases reads.
 */
public final class BookariStorePurchases {
    private final String myPurchases;

    public BookariStorePurchases(String myPurchases) {
        this.myPurchases = myPurchases;
    }

    public String getMyPurchases() {
        return myPurchases;
    }

    /**
     * @return true when there are purchases to read
     */
    public static boolean isValid(BookariStorePurchases purchases) {
        // Static so it can take a null reference; an empty string counts as no purchases.
        return purchases != null && purchases.myPurchases != null && !purchases.myPurchases.isEmpty();
    }
}
