/*
 * Starts updating a book from the URI in the activity's intent. It takes the book info held by the
 * local book manager, opening the single book first if none is held. It copies the authors, store
 * reference and title, plus the URI as download URL, into a book request and schedules the opening
 * on the io scheduler. With no URI, it shows a short download-error toast and finishes. With no
 * book info, it reports a crash and returns without finishing the activity.
 */
package com.ixrovel.android.library.activities;

import android.net.Uri;
import android.widget.Toast;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.purchases.model.DownloadFileInfos;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;
import io.reactivex.schedulers.Schedulers;

final class UpdateBookRunnable implements Runnable
{

    private final UpdateBookActivity activity;

    public final void run()
    {
        UpdateBookActivity updatebookactivity = activity;
        Uri uri = updatebookactivity.getIntent().getData();
        if (uri != null)
        {
            BookInfos bookinfos = LocalBookManager.peekInstance().bookInfos;
            if (bookinfos == null)
            {
                // Loads the book only when none is held, then reads the field again to pick up
                // what was loaded.
                LocalBookManager.peekInstance().openSingleBook();
                bookinfos = LocalBookManager.peekInstance().bookInfos;
            }
            if (bookinfos == null)
            {
                // The report carries a description of the URI under the "uri" key.
                CrashReports.report(new Exception("No bookInfos to update"), ImmutableMap.<String, String>builder().put("uri", ContextHelper.describe(uri)).build());
                return;
            }
            DownloadFileInfos downloadfileinfos = new DownloadFileInfos();
            // Authors are the values of the AUTHOR metadata. Lists.transform returns a lazy view,
            // so each value is read when the list is accessed.
            downloadfileinfos.setAuthors(Lists.transform(bookinfos.getMetadata(TypeMetadata.AUTHOR), Metadata2::getValue));
            downloadfileinfos.setUrl(uri.toString());
            downloadfileinfos.setRefInStore(bookinfos.refInStore);
            downloadfileinfos.setTitle(bookinfos.getTitle());
            BookRequest bookrequest = BookRequest.fromDownloadInfos(downloadfileinfos);
            // The book is opened through the scheduler from Schedulers.io(), not directly
            // on this thread.
            Schedulers.io().scheduleDirect(() -> activity.openBook(bookrequest));
            return;
        }
        Toast.makeText(activity, R.string.downloading_error, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    UpdateBookRunnable(UpdateBookActivity updatebookactivity)
    {
        activity = updatebookactivity;
    }
}
