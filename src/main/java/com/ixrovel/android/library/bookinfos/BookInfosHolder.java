/*
 * Holds an activity and one book info, both fixed at construction; only the activity is public.
 */
package com.ixrovel.android.library.bookinfos;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;

public final class BookInfosHolder
{

    public final MnoActivity activity;
    private final BookInfos bookInfos;

    public BookInfosHolder(MnoActivity mnoactivity, BookInfos bookinfos)
    {
        activity = mnoactivity;
        bookInfos = bookinfos;
    }
}
