/*
 * Lists the four colour schemes a page can be rendered in, each with the integer id handed to the
 * renderer, and picks one from two flags.
 */
package com.hw.cookie.ebookreader.model;

/** The colours a page is rendered in; {@link #id} is the mode the renderer is given. */
public enum RenderMode {
    DAY(0),
    NIGHT(1),
    DAY_MONO(2),
    NIGHT_MONO(3);

    public final int id;

    RenderMode(int id) {
        this.id = id;
    }

    public static RenderMode get(boolean night, boolean mono) {
        // night = true and mono = false gives NIGHT (id 1); both flags false give DAY (id 0).
        if (night) {
            return mono ? NIGHT_MONO : NIGHT;
        }
        return mono ? DAY_MONO : DAY;
    }
}
