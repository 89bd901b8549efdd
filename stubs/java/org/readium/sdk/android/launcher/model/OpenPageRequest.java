package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; its member names are the
 * short ones the callers use): a request to open a page of a spine item, by CFI or element id.
 */
public final class OpenPageRequest {

    /** The spine item's idref. */
    public final String a;
    /** The CFI within the spine item, or null. */
    public final String b;
    /** The element id within the spine item, or null. */
    public final String c;
    /** The content URL (a path under the book's base URL), or null. */
    public final String d;

    public OpenPageRequest(String idref, String cfi, String elementId, String contentUrl) {
        this.a = idref;
        this.b = cfi;
        this.c = elementId;
        this.d = contentUrl;
    }

    /** A request for a CFI in a spine item. */
    public static OpenPageRequest a(String idref, String cfi) {
        return new OpenPageRequest(idref, cfi, null, null);
    }

    /** A request for an element of a spine item. */
    public static OpenPageRequest b(String idref, String elementId) {
        return new OpenPageRequest(idref, null, elementId, null);
    }

    /** The request of a reader state ({"idref": ..., "contentCFI": ...}). */
    public static OpenPageRequest b(String json) throws JSONException {
        JSONObject state = new JSONObject(json);
        return a(state.getString("idref"), state.optString("contentCFI", null));
    }

    /** The JSON form the reader script takes. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idref", a);
        json.putOpt("elementCfi", b);
        json.putOpt("elementId", c);
        json.putOpt("contentRefUrl", d);
        return json;
    }

    @Override
    public String toString() {
        return "OpenPageRequest{" + a + ", cfi=" + b + ", id=" + c + ", url=" + d + '}';
    }
}
