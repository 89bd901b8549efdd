/*
 * Holds three pixel values as an immutable value, with equality and hash both computed from all
 * three fields.
 */
package com.hw.cookie.ebookreader.model;

/** Page margins and column spacing of a reflowed book, in pixels. */
public final class Margins {

    public final int horizontal;
    public final int vertical;
    public final int spacing;

    public Margins(int horizontal, int vertical, int spacing) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.spacing = spacing;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) is false.
        if (!(o instanceof Margins)) {
            return false;
        }
        Margins m = (Margins) o;
        return horizontal == m.horizontal && vertical == m.vertical && spacing == m.spacing;
    }

    @Override
    public int hashCode() {
        // Agrees with equals. For (10, 20, 5) the hash is (310 + 20) * 31 + 5 = 10235.
        return (horizontal * 31 + vertical) * 31 + spacing;
    }
}
