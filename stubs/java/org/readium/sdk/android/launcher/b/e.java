package org.readium.sdk.android.launcher.b;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): puts tags into an HTML document.
 */
public final class e {

    private e() {
    }

    /**
     * Inserts the tags before or after the first match of the pattern (a regular expression, case
     * ignored); the content is returned unchanged when nothing matches or there are no tags.
     */
    public static String a(String pattern, boolean after, String content, String tags) {
        if (tags == null || tags.isEmpty()) {
            return content;
        }
        Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(content);
        if (!m.find()) {
            return content;
        }
        int at = after ? m.end() : m.start();
        return content.substring(0, at) + tags + content.substring(at);
    }
}
