/*
 * Fetches marketing operations from the licensing server and records, in the application's shared
 * preferences, which ids have been shown. fetchNextOperation returns the first operation, in
 * server order, whose id is not recorded. It does not record that id itself, so the same operation
 * keeps coming back until setShown is called with it. The fetch is a blocking HTTP request, so it
 * needs to run off the main thread.
 */
package com.ixrovel.android.license.marketing;

import android.content.SharedPreferences;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.url.LicenseUrlBuilder;
import com.ixrovel.android.utils.http.HttpUtils;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;

import io.mikael.urlbuilder.UrlBuilder;
import logging.core.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The marketing campaigns of the licence server: which one to show next, each campaign once.
 */
public final class MarketingManager {
    /**
     * Preferences key of a string set holding the shown ids in decimal form.
     */
    private static final String SHOWN_KEY = "marketingShown";

    private final BookariApplication application;

    public MarketingManager(final BookariApplication application) {
        this.application = application;
    }

    /**
     * Asks the licence server for the running campaigns (a JSON array of {id, type, contentUrl,
     * beginDate, endDate} with dd/MM/yyyy dates) and returns the first one not shown yet; null when there is none or the
     * server can't be read.
     */
    public MarketingOperation fetchNextOperation() {
        final String url = new LicenseUrlBuilder(application)
                .buildUrl(UrlBuilder.fromString(LicenseUrlBuilder.LICENSING_URL).withPath("/api/marketing"));
        final String response = HttpUtils.getString(url);
        if (response == null) {
            return null;
        }
        try {
            final JsonArray operations = new JsonArray(response);
            // Reads day first, then month, then a four-digit year. It is created on each call, so
            // no formatter instance is shared between threads.
            final SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            for (int i = 0; i < operations.values.size(); i++) {
                final JsonObject json = operations.getJsonObject(i);
                // A missing id reads as 0, so all operations without an id share the id 0, and
                // after setShown none of them is returned again.
                final long id = json.optInt("id", 0);
                // Only the shown record is checked, not the dates, so an operation outside its
                // date range can still be returned.
                if (!isShown(id)) {
                    // beginDate, endDate and contentUrl are required: a missing one throws
                    // JSONException and the method returns null, even when later operations are
                    // readable. A missing type becomes null.
                    return new MarketingOperation(dates.parse(json.getString("beginDate")), dates.parse(json.getString("endDate")),
                            json.optString("type", null), json.getString("contentUrl"), id);
                }
            }
        } catch (final JSONException | ParseException e) {
            // Only JSON and date errors are caught; other runtime exceptions reach the caller.
            Logger.warn("Unreadable marketing operations: " + e.getMessage());
        }
        return null;
    }

    public boolean isShown(final long id) {
        // Compares decimal strings, in the same form setShown stores them.
        return preferences().getStringSet(SHOWN_KEY, Collections.<String>emptySet()).contains(Long.toString(id));
    }

    public void setShown(final MarketingOperation operation) {
        // The stored set is copied before adding, because the set that getStringSet returns must
        // not be modified in place.
        final Set<String> shown = new HashSet<>(preferences().getStringSet(SHOWN_KEY, Collections.<String>emptySet()));
        shown.add(Long.toString(operation.id));
        // apply writes to disk asynchronously, but the in-memory preferences hold the new set at
        // once, so isShown sees it immediately.
        preferences().edit().putStringSet(SHOWN_KEY, shown).apply();
    }

    private SharedPreferences preferences() {
        return application.getPreferences();
    }
}
