/*
 * Handles the confirm button of a dialog about a book record. It acts on whichever radio button is
 * checked, not on the button pressed. Delete removes the record in WITH_DEPS mode and flags the
 * library to refresh. Locate opens a file picker primed with the old file's folder, extension and
 * name. Ignore does nothing else. Delete and ignore finish by running onDone, but the locate
 * choice does not run it.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.DeleteMode;
import com.ixrovel.android.explorer.FilePickerActivity;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.util.RunnableUtils;

import java.io.File;

public final class DeleteOrLocateListener implements DialogInterface.OnClickListener {

    private final RadioGroup choiceGroup;
    private final BookInfos bookInfos;
    private final BookInfosLookup library;
    private final Runnable onDone;
    private final CloudService cloudService;
    private final Context context;
    private final ReaderView activityHost;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This returns -1 when no button is checked. That matches no branch, so nothing happens
        // and onDone is not called.
        int selectedChoice = choiceGroup.getCheckedRadioButtonId();
        if (selectedChoice == R.id.deleteDocumentBtn) {
            // With a null book the delete step is skipped, but onDone still runs below.
            if (bookInfos != null) {
                library.delete(bookInfos, DeleteMode.WITH_DEPS);
                LibraryActivity.notifyMustRefresh();
            }
            RunnableUtils.run(onDone);
        } else if (selectedChoice == R.id.missingFile) {
            // With no book there is no file to locate; release the caller as the delete branch does.
            if (bookInfos == null) {
                RunnableUtils.run(onDone);
                return;
            }
            File currentBookFile = bookInfos.getFile();
            // The picker is offered the cloud folder only when the cloud service is enabled and
            // the book's synchro state is not local; otherwise it gets null.
            String cloudFolderId = cloudService.isEnabled() && bookInfos.getSynchroState().notLocal() ? cloudService.account.getFolderId() : null;
            // The picker gets the old file's parent folder, extension and name. For example,
            // /books/a.epub gives /books, epub and a.epub. Request code 1 tags the result sent
            // back to the host.
            activityHost.startActivityForResult(FilePickerActivity.createIntent(context, currentBookFile.getParent(), cloudFolderId, org.apache.commons.io.FilenameUtils.getExtension(currentBookFile.getName()), currentBookFile.getName()), 1);
        } else if (selectedChoice == R.id.ignore) {
            RunnableUtils.run(onDone);
        }
    }

    public DeleteOrLocateListener(RadioGroup choiceGroup, BookInfos bookInfos, BookInfosLookup library, Runnable onDone, CloudService cloudService, Context context, ReaderView activityHost) {
        this.choiceGroup = choiceGroup;
        this.bookInfos = bookInfos;
        this.library = library;
        this.onDone = onDone;
        this.cloudService = cloudService;
        this.context = context;
        this.activityHost = activityHost;
    }
}
