/*
 * Builds VIEW intents for store pages. Hierarchical URLs are tagged with the numeric id of the
 * purchase origin, and purchase links also get the user's e-mail.
 */
package com.ixrovel.android.store;

import android.content.Intent;
import android.net.Uri;

import com.ixrovel.android.library.model.Book2;
import com.ixrovel.bookari.store.PurchaseOrigin;

/**
 * Intents that open the store's pages, telling the store where in the app the user came from.
 */
public final class AppComponents {
    private AppComponents() {
    }

    /**
     * Opens a store page (a link of a book, for example) with the origin of the visit as parameter
     * "origin".
     */
    public static Intent forUrl(final String url, final PurchaseOrigin origin) {
        Uri uri = Uri.parse(url);
        // An opaque address (mailto:, tel:) takes no query: it is opened as it is.
        if (uri.isHierarchical()) {
            uri = uri.buildUpon().appendQueryParameter("origin", Integer.toString(origin.id)).build();
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the page where the full version of this edition is bought (its library page), for the
     * user's e-mail when he is signed in.
     */
    public static Intent buildPurchase(final PurchaseOrigin origin, final String email) {
        final Intent intent = forUrl(Book2.getInstance().libraryUrl, origin);
        if (email != null) {
            // The e-mail is added after origin, so a signed-in user's link carries both
            // parameters; with a null e-mail it carries origin alone.
            intent.setData(intent.getData().buildUpon().appendQueryParameter("email", email).build());
        }
        return intent;
    }
}
