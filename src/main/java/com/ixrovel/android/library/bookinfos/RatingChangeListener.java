/*
 * Copies the rating bar's value into the fragment's pending rating, but only for changes made by
 * the user. The cast to int truncates, so 3.5 becomes 3.
 */
package com.ixrovel.android.library.bookinfos;

import android.widget.RatingBar;

final class RatingChangeListener
    implements android.widget.RatingBar.OnRatingBarChangeListener
{

    private final RatingDialogFragment fragment;

    public final void onRatingChanged(RatingBar ratingbar, float f, boolean flag)
    {
        RatingDialogFragment ratingdialogfragment = fragment;
        if (flag)
        {
            ratingdialogfragment.rating = (int)f;
        }
    }

    RatingChangeListener(RatingDialogFragment ratingdialogfragment)
    {
        fragment = ratingdialogfragment;
    }
}
