package org.readium.sdk.android.launcher.a;

import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): a request to the book server.
 */
public final class d_2 {

    /** The path, e.g. "/lesson1.xhtml". */
    public final String a;
    /** The query parameters. */
    public final Multimap<String, String> b;
    /** The headers, names in lower case. */
    public final Map<String, String> c = new HashMap<>();
    public final String d;

    public d_2(String path, Multimap<String, String> parameters, String method) {
        this.a = path;
        this.b = parameters;
        this.d = method;
    }
}
