/*
 * Handles the rating dialog's buttons. On OK with a changed rating, it saves the pending rating to
 * the book and runs the fragment's update callback through RunnableUtils.runSafely.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class RatingDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final RatingDialogFragment fragment;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        RatingDialogFragment ratingdialogfragment = fragment;
        // Cancel, or an unchanged rating, saves nothing and skips the refresh.
        if (i == DialogInterface.BUTTON_POSITIVE && ratingdialogfragment.rating != ratingdialogfragment.bookInfos.getRatingValue())
        {
            // For example, a book rated 3 that the user sets to 4 is saved as 4 and the callback
            // runs. Leaving it at 3 saves nothing.
            ratingdialogfragment.bookInfos.setRating(Integer.valueOf(ratingdialogfragment.rating));
            RunnableUtils.runSafely(ratingdialogfragment.updateListener);
        }
    }

    RatingDialogClickListener(RatingDialogFragment ratingdialogfragment)
    {
        fragment = ratingdialogfragment;
    }
}
