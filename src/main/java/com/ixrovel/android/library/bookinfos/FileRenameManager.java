/*
 * Renames a book's file. If nothing exists at the target path, the file is moved at once.
 * Otherwise a conflict dialog compares the current and existing files by date and size and offers
 * Cancel, Overwrite and Rename. Overwrite goes to moveFile through RenameConfirmListener. Rename
 * stores the request in pendingRequest and asks for another name through RenameNeutralListener. A
 * successful move refreshes the book info and rebinds the details view; a failed move is only
 * logged.
 */
package com.ixrovel.android.library.bookinfos;

import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.jpaper.util.FormatCache;
import com.ixrovel.android.adapters.BookInfoAdapter;
import com.ixrovel.android.adapters.BookInfosDetailsView;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.SizeFormatUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.cache.CoverCache;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class FileRenameManager
{
    /**
     * Fixed triple of book, old file and new file, passed from the manager to its dialog
     * listeners.
     */
    public static final class RenameRequest
    {

        public final BookInfos bookInfos;
        public final File newFile;
        public final File oldFile;

        /**
         * The first file is the old location and the second is the new one; swapping them reverses
         * which path is treated as the target.
         */
        public static RenameRequest create(BookInfos bookinfos, File file, File file1)
        {
            return new RenameRequest(bookinfos, file, file1);
        }

        private RenameRequest(BookInfos bookinfos, File file, File file1)
        {
            bookInfos = bookinfos;
            oldFile = file;
            newFile = file1;
        }
    }


    /**
     * Details view rebound after a move. Its dialog helper also opens the filename prompt.
     */
    public BookInfosDetailsView adapter;
    /**
     * Refreshed after a move, then passed to the details view and to the rename consumer.
     */
    final BookInfoAdapter cache;
    private final MnoActivity activity;
    /**
     * Set by the Rename button just before the filename prompt opens.
     */
    public RenameRequest pendingRequest;

    public FileRenameManager(MnoActivity mnoactivity, BookInfosDetailsView bookinfosdetailsview, BookInfoAdapter bookinfoadapter)
    {
        activity = mnoactivity;
        adapter = bookinfosdetailsview;
        cache = bookinfoadapter;
    }

    public void renameFile(RenameRequest renamerequest)
    {
        // A free target moves immediately; an existing one waits for the user's choice in the
        // dialog.
        if (renamerequest.newFile.exists())
        {
            String s = activity.getString(R.string.filename_conflict_title);
            String s1 = activity.getString(R.string.overwrite);
            AlertDialog.Builder builder = DialogBuilder.newBuilder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bookinfos_rename, null);
            TextView textview = (TextView)view.findViewById(R.id.filename_conflict_message);
            TextView textview1 = (TextView)view.findViewById(R.id.date1);
            TextView textview2 = (TextView)view.findViewById(R.id.size1);
            TextView textview3 = (TextView)view.findViewById(R.id.date2);
            TextView textview4 = (TextView)view.findViewById(R.id.size2);
            // The message string is formatted with the target file name and then parsed as HTML.
            textview.setText(Html.fromHtml(activity.getString(R.string.filename_conflict_message_label, new Object[] {
                renamerequest.newFile.getName()
            })));
            // date1 and size1 describe the book's current file; date2 and size2 describe the file
            // already at the target.
            textview1.setText(formatDate(renamerequest.bookInfos.getFile()));
            textview2.setText(SizeFormatUtils.formatSize(activity, Long.valueOf(renamerequest.bookInfos.getFile().length())));
            textview3.setText(formatDate(renamerequest.newFile));
            textview4.setText(SizeFormatUtils.formatSize(activity, Long.valueOf(renamerequest.newFile.length())));
            builder.setTitle(s).setView(view).setNegativeButton(R.string.cancel_label, NoOpClickListener.instance).setPositiveButton(s1, new RenameConfirmListener(this, renamerequest)).setNeutralButton(activity.getString(R.string.rename), new RenameNeutralListener(this, renamerequest));
            DialogUtils.show(activity, builder);
            return;
        } else
        {
            moveFile(renamerequest);
            return;
        }
    }

    /**
     * Package-visible so the overwrite listener can call it.
     */
    void moveFile(RenameRequest renamerequest)
    {
        try
        {
            renamerequest.bookInfos.moveTo(renamerequest.newFile.getAbsolutePath(), CoverCache.getInstance());
            // Read again only after a successful move, so the details show the new file.
            cache.refreshDocument(renamerequest.bookInfos);
            adapter.bindFileInfo(cache);
            return;
        }
        catch (IOException ioexception)
        {
            // On IOException the refresh and rebind are skipped, so the view keeps showing the old
            // file.
            Log.e("RenameFileManager", (new StringBuilder("Failed to move the file: ")).append(ioexception.getMessage()).toString(), ioexception);
        }
    }

    /**
     * Formats the last-modified time with the date-time format for style arguments 3 and 3. A
     * missing file has lastModified 0, so it shows as the epoch.
     */
    private static String formatDate(File file)
    {
        return FormatCache.getInstance().getDateTimeFormat(3, 3).format(new Date(file.lastModified()));
    }
}
