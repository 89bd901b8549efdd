/*
 * Lists how a captured page can be shown, each view stored by its lowercase name, and maps a
 * stored name back to a view.
 */
package com.hw.cookie.ebookreader.model.displayoptions;

/** How a captured web page is shown; stored by its name. */
public enum DisplayView {
    /** The book's own pages. */
    PAGE("page"),
    WEB("web"),
    ARTICLE("article");

    /**
     * The stored lowercase string, separate from the constant's Enum.name().
     */
    public final String name;

    DisplayView(String name) {
        this.name = name;
    }

    /** Unknown or null names give PAGE. */
    public static DisplayView find(String name) {
        for (DisplayView view : values()) {
            // The match is case-sensitive and null-safe, because every constant has a non-null
            // name: "Web" and null both fall through to PAGE.
            if (view.name.equals(name)) {
                return view;
            }
        }
        return PAGE;
    }
}
