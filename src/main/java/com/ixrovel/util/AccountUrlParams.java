/*
 * Adds the account's name to a URL being built, as its "account" parameter.
 */
package com.ixrovel.util;

import com.hw.jpaper.meta.DocumentInfo;

/**
 * Adds the account a web page is opened for to its URL.
 */
public final class AccountUrlParams {

    private AccountUrlParams() {
    }

    /**
     * Adds the account's name as the "account" parameter; a null account adds nothing.
     */
    public static void addTo(UrlBuilder builder, DocumentInfo account) {
        // Only a null account is skipped; a null name is still passed to the builder.
        if (account != null) {
            builder.addParam("account", account.getName());
        }
    }
}
