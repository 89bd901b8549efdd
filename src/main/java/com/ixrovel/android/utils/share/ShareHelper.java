/*
 * Builds and launches a share chooser for a ShareContent. A ShareMessage can also attach files and
 * set its own chooser title. The number of attached files decides the send action and MIME type,
 * and the intent always carries the subject and the text.
 */
package com.ixrovel.android.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.model.ShareContent;
import com.ixrovel.android.library.model.ShareMessage;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.android.utils.DialogUtils;

import java.util.ArrayList;

/**
 * Shares texts and files through the apps the user picks.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /** The title of a share of count items: the label, with the count when there are several. */
    public static String buildTitle(Context context, int count, String label) {
        // For example, count 3 with "Books" gives "Books (3)". A count of 1, 0 or less gives
        // "Books" alone.
        return count > 1 ? label + " (" + count + ")" : label;
    }

    /**
     * Offers the subject and text, with the message's files attached, to the apps that can send
     * them.
     */
    public static void share(Object host, ShareContent content) {
        ArrayList<Uri> files = new ArrayList<>();
        // Plain content uses its subject as the chooser title; a ShareMessage replaces it with its
        // chooserTitle, even when that is null.
        String chooserTitle = content.subject;
        if (content instanceof ShareMessage) {
            ShareMessage message = (ShareMessage) content;
            chooserTitle = message.chooserTitle;
            if (message.documents != null) {
                for (ExplorerEntry entry : message.documents) {
                    // Only document entries carry a file; any other kind of explorer entry is
                    // skipped without a message.
                    if (entry instanceof ExplorerDocumentEntry) {
                        files.add(Uri.fromFile(((ExplorerDocumentEntry) entry).file));
                    }
                }
            }
        }
        Intent intent;
        // No files means a text/plain share. One file uses SEND with a single stream. Two or more
        // files need SEND_MULTIPLE with a list of streams, because SEND takes only one.
        if (files.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (files.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, content.subject);
        intent.putExtra(Intent.EXTRA_TEXT, content.text);
        // The host can be any object; DialogUtils.contextOf resolves it to the context the chooser
        // starts from.
        ActivityUtils.open(Intent.createChooser(intent, chooserTitle), DialogUtils.contextOf(host));
    }
}
