/*
 * Maps a rating to one of six drawables by index, clamping the score first.
 */
package com.ixrovel.android.library.model;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * The star strip shown for a book's rating (0 to 5 stars).
 */
public final class RatingDrawable {
    private static final int[] DRAWABLES = {R.drawable.rating_0, R.drawable.rating_1, R.drawable.rating_2,
            R.drawable.rating_3, R.drawable.rating_4, R.drawable.rating_5};

    private RatingDrawable() {
    }

    /** @return the drawable of the given score; scores out of 0..5 are clamped */
    public static int drawableFor(int score) {
        // For example, 7 is clamped to 5 and -2 to 0, so the index never leaves the array.
        return DRAWABLES[Math.max(0, Math.min(score, DRAWABLES.length - 1))];
    }
}
