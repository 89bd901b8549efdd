/*
 * Handles a book-info result for the update screen. A non-null value starts a book intent and
 * passes a callback that finishes the activity. A null value shows an error dialog that finishes
 * the activity on OK or on dismissal.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

final class BookInfosConsumer
    implements Consumer
{

    private final UpdateBookActivity activity;

    public final void accept(Object obj)
    {
        UpdateBookActivity updatebookactivity = activity;
        // The emitted value must be a BookInfos or null; any other type throws ClassCastException
        // here.
        obj = (BookInfos)obj;
        if (obj != null)
        {
            BookOpener.start(BookIntentFactory.create(updatebookactivity, ((BookInfos) (obj)), MnoActivityType.Other, null, () -> updatebookactivity.finish(), true));
            return;
        } else
        {
            // Both listeners finish the activity, so the screen closes whether the user presses OK
            // or dismisses the dialog another way.
            DialogUtils.show(updatebookactivity, DialogBuilder.newBuilder(updatebookactivity).setTitle(R.string.error).setMessage(R.string.document_error_message_fail).setPositiveButton(R.string.ok_label, new FinishOnClickListener(updatebookactivity)).setOnDismissListener(new FinishOnDismissListener(updatebookactivity)));
            return;
        }
    }

    BookInfosConsumer(UpdateBookActivity updatebookactivity)
    {
        activity = updatebookactivity;
    }
}
