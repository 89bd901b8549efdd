/*
 * Lets the user rate a book on a five-star bar. The caller sets the book and an update callback
 * before showing. onCreateDialog seeds the bar and the pending rating from the book.
 * RatingChangeListener tracks the user's changes, and RatingDialogClickListener saves the rating
 * on OK. The three fields are package-visible so those listeners can share them.
 */
package com.ixrovel.android.library.bookinfos;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

public class RatingDialogFragment extends DialogFragment
{

    /**
     * Pending rating, copied from the book when the dialog is built and saved only on OK.
     */
    int rating;
    BookInfos bookInfos;
    Runnable updateListener;

    public RatingDialogFragment()
    {
    }

    /**
     * Shows the book set with setBookInfos. A dialog rebuilt by the system (after a rotation or a
     * restart) has lost its book and its listener, so it closes at once.
     */
    @NonNull
    public Dialog onCreateDialog(Bundle bundle)
    {
        if (bookInfos == null)
        {
            dismiss();
            return super.onCreateDialog(bundle);
        }
        AlertDialog.Builder builder = DialogBuilder.newBuilder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bookinfos_rating, null);
        RatingBar ratingbar = (RatingBar)view.findViewById(R.id.rating);
        ratingbar.setMax(5);
        ratingbar.setProgress(bookInfos.getRatingValue());
        ratingbar.setRating(bookInfos.getRatingValue());
        // Seeding from the book makes an unchanged rating compare equal on OK, so nothing is
        // saved.
        rating = bookInfos.getRatingValue();
        builder.setView(view);
        ratingbar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        RatingDialogClickListener listener = new RatingDialogClickListener(this);
        builder.setPositiveButton(R.string.ok_label, listener);
        builder.setNegativeButton(R.string.cancel_label, listener);
        return builder.create();
    }

    /**
     * Must be called before showing for the callback to run after a save.
     */
    public void setUpdateViewAfterSave(Runnable runnable)
    {
        updateListener = runnable;
    }

    /**
     * Must be called before showing; otherwise onCreateDialog dismisses at once.
     */
    public void setBookInfos(BookInfos bookinfos)
    {
        bookInfos = bookinfos;
    }
}
