/*
 * Holds one flag read from DisplayUtils when the class loads, and the two showcase shapes.
 */
package com.ixrovel.android.library.showcases;

import com.ixrovel.android.utils.DisplayUtils;

public final class ShowcaseSequenceBuilder {

    private final static boolean enabled = DisplayUtils.isEnabled();

    public enum TypeShape {
        CIRCLE, RECTANGLE;
    }
}
