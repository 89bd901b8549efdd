/*
 * Lists product kinds by numeric id. from resolves an id and returns a fallback chosen by the
 * caller for null or unmatched input, UNKNOWN by default.
 */
package com.ixrovel.bookari.store;

public enum ProductType {
    UNKNOWN(0),
    BOOK(1),
    EVENT_TICKET(2);

    public static final String PARAM_NAME = "productType";

    public final int id;

    ProductType(int id) {
        this.id = id;
    }

    public static ProductType from(Integer id) {
        return from(id, UNKNOWN);
    }

    public static ProductType from(Integer id, ProductType defaultValue) {
        if(id == null) {
            return defaultValue;
        }
        for (ProductType productType : ProductType.values()) {
            // Unboxes id for the comparison; null was already handled above.
            if(productType.id == id) {
                return productType;
            }
        }
        return defaultValue;
    }
}
