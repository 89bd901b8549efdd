/*
 * Wraps the JSON of a status document and reads its status field and links; LCP licences are read
 * through it too, since they share the links array.
 */
package com.ixrovel.drm.lcp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status document of a licence, as the status server sent it (JSON): its state and links.
 */
public final class LcpStatusDocument {

    public final JSONObject json;

    public LcpStatusDocument(JSONObject json) {
        this.json = json;
    }

    public String getStatus() {
        // Null when the field is missing.
        return json.optString("status", null);
    }

    /** The href of the first link with this rel, or null. */
    public String getLink(String rel) {
        JSONArray links = json.optJSONArray("links");
        // Returns the first match, so later links with the same rel are ignored. Entries that are
        // not objects are skipped, and a matching link without an href gives null.
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && rel.equals(link.optString("rel"))) {
                return link.optString("href", null);
            }
        }
        return null;
    }
}
