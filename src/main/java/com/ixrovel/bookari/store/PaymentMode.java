/*
 * Lists payment methods with a numeric id and an optional web key, and looks them up by either
 * one; absent or unmatched input gives UNKNOWN.
 */
package com.ixrovel.bookari.store;

import org.apache.commons.lang.StringUtils;

public enum PaymentMode {
    UNKNOWN("", 0),
    PAYPAL("paypal", 1),
    ITUNES("", 2),
    EXTERNAL_SYSTEM("", 3),
    CREDIT_CARD("", 4),
    STRIPE_CREDIT_CARD("stripe", 5);

    public final int id;
    public final String wcKey;

    PaymentMode(int id) {
        this.id = id;
        this.wcKey = null;
    }

    PaymentMode(String wcKey, int id) {
        this.id = id;
        this.wcKey = wcKey;
    }

    public static PaymentMode from(Integer id) {
        if(id != null) {
            for (PaymentMode paymentMode : PaymentMode.values()) {
                if(paymentMode.id == id) {
                    return paymentMode;
                }
            }
        }
        return UNKNOWN;
    }

    public static PaymentMode fromWcKey(String wcKey) {
        if(wcKey != null) {
            for (PaymentMode paymentMode : PaymentMode.values()) {
                // Several modes share an empty key, so fromWcKey("") returns UNKNOWN, the first
                // one declared. "STRIPE" finds STRIPE_CREDIT_CARD.
                if (StringUtils.equalsIgnoreCase(paymentMode.wcKey, wcKey)) {
                    return paymentMode;
                }
            }
        }
        return UNKNOWN;
    }

    public boolean getMustHaveTaxRate() {
        // True only for PAYPAL and CREDIT_CARD; STRIPE_CREDIT_CARD returns false.
        return this == PAYPAL || this == CREDIT_CARD;
    }


}
