/*
 * Extracts a download link from HTML by searching for a quoted URL that begins with an allowed
 * prefix.
 */
package com.ixrovel.android.library.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlFinder {
    private static final String[] allowedPrefixes = new String[]{"https://dl.dropboxusercontent.com/"};
    private static final Map<String, Pattern> patterns;

    static {
        Map<String, Pattern> hashMap = new HashMap<>();
        for (String prefix : allowedPrefixes) {
            // The pattern matches a quote, the prefix and any characters up to the next quote.
            // Group 1 holds the URL without the quotes, and matching ignores case.
            hashMap.put(prefix, Pattern.compile("[\"'](" + prefix + "[^\"']*)[\"']", Pattern.CASE_INSENSITIVE));
        }
        patterns = Collections.unmodifiableMap(hashMap);
    }

    public static String findLink(String html) {
        // Prefixes are tried in array order and the first match in the text is returned; null
        // means no quoted URL with any allowed prefix was found.
        for (String prefix : allowedPrefixes) {
            Matcher matcher = patterns.get(prefix).matcher(html);
            if (matcher.find()) {
                String url = matcher.group(1);
                return url;
            }
        }
        return null;
    }
}
