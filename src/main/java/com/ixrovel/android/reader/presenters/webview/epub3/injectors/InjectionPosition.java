/*
 * Each position pairs a regular expression for a head tag with the side of the match where the
 * injected tags go.
 */
package com.ixrovel.android.reader.presenters.webview.epub3.injectors;

/**
 * Where tags are put into an HTML page: before or after the first match of a pattern (a regular
 * expression, case ignored). Positions are applied in declaration order.
 */
public enum InjectionPosition {
    /** Right after the opening head tag, before the document's own head content. */
    HEAD_START("<head[^>]*>", RelativePosition.AFTER),
    /** Right before the closing head tag, after the document's own head content. */
    HEAD_END("</head>", RelativePosition.BEFORE);

    /** Whether tags go before or after the match. */
    public enum RelativePosition {
        BEFORE,
        AFTER
    }

    /**
     * HEAD_START's pattern allows attributes inside the opening tag, so <head lang="en"> matches
     * as well; HEAD_END matches only the bare closing tag.
     */
    public final String pattern;
    public final RelativePosition relativePosition;

    InjectionPosition(String pattern, RelativePosition relativePosition) {
        this.pattern = pattern;
        this.relativePosition = relativePosition;
    }
}
