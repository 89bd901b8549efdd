/*
 * Suggests store names for an auto-complete field by querying the cloud stores endpoint with the
 * typed text. Android's Filter calls performFiltering on a worker thread, where the names are
 * fetched and parsed synchronously. It then calls publishResults on the UI thread, which swaps
 * them into the stores list. getCount and getItem read stores instead of the ArrayAdapter's own
 * item list.
 */
package com.ixrovel.android.cloud.share;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.SyncUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StoreAutoCompleteAdapter extends ArrayAdapter implements Filterable {
    private final CloudService cloudClient;
    /**
     * Replaced as a whole in publishResults and never changed in place; it starts empty, so
     * getCount is 0 before the first query.
     */
    private List<String> stores = new ArrayList<>();

    public StoreAutoCompleteAdapter(Context context, int i, CloudService cloudService) {
        super(context, R.layout.abc_simple_dropdown_hint);
        this.cloudClient = cloudService;
    }

    @Override
    public final int getCount() {
        return this.stores.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.stores.get(i);
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                // A null constraint returns results with null values and count 0, so
                // publishResults keeps the old list but invalidates the dropdown.
                if (charSequence != null) {
                    // Runs on the filter's worker thread, so the network call stays off the UI
                    // thread; the shared list is reassigned in publishResults.
                    List<String> fetched = StoreAutoCompleteAdapter.this.fetchStores(charSequence.toString());
                    filterResults.values = fetched;
                    filterResults.count = fetched.size();
                }
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Example: two names fetched means stores is replaced and the count is 2, giving
                // notifyDataSetChanged. A JSON failure gives an empty list, which replaces stores
                // and, with count 0, invalidates the dropdown.
                if (filterResults != null && filterResults.values != null) {
                    StoreAutoCompleteAdapter.this.stores = (List<String>) filterResults.values;
                }
                if (filterResults == null || filterResults.count <= 0) {
                    StoreAutoCompleteAdapter.this.notifyDataSetInvalidated();
                } else {
                    StoreAutoCompleteAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Makes a blocking cloud GET and is called only from performFiltering.
     */
    private List<String> fetchStores(String str) {
        String storesUrl = SyncUrls.storesUrl(str);
        // A new CloudApi is built on each call, keyed by the current account's UUID.
        CloudApi cloudApi = new CloudApi(this.cloudClient.getAccount().getAccountUuid(), this.cloudClient);
        String jsonResults = cloudApi.get(storesUrl);
        Log.w("StoreAutoCompleteAdapter", "jsonResults: " + jsonResults);
        List<String> list;
        try {
            // Expects an object whose stores array holds objects with a name field:
            // {"stores":[{"name":"A"},{"name":"B"}]} gives [A, B]. A JSONException yields an empty
            // list instead.
            JsonArray storesArray = new JsonObject(jsonResults.toString()).getJSONArray("stores");
            list = new ArrayList<>(storesArray.values.size());
            for (int i = 0; i < storesArray.values.size(); i++) {
                list.add(storesArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            Log.e("StoreAutoCompleteAdapter", "Cannot process JSON results", e);
            list = Collections.emptyList();
        }
        return list;
    }
}
