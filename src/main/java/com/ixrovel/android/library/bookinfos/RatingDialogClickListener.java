package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

/**
 * Saves the rating on OK when it changed.
 */
final class RatingDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final RatingDialogFragment fragment;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        RatingDialogFragment ratingdialogfragment = fragment;
        // -1 is the positive button; cancel, or an unchanged rating, saves nothing and skips the
        // refresh.
        if (i == -1 && ratingdialogfragment.rating != ratingdialogfragment.bookInfos.getRatingValue())
        {
            ratingdialogfragment.bookInfos.setRating(Integer.valueOf(ratingdialogfragment.rating));
            RunnableUtils.runSafely(ratingdialogfragment.updateListener);
        }
    }

    RatingDialogClickListener(RatingDialogFragment ratingdialogfragment)
    {
        fragment = ratingdialogfragment;
    }
}
