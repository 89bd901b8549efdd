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

/**
 * Handles the dialog shown for a book whose file is missing: delete it, locate it, or ignore.
 */
public final class DeleteOrLocateListener implements DialogInterface.OnClickListener {

    private final RadioGroup choiceGroup;
    private final BookInfos bookInfos;
    private final BookInfosLookup library;
    private final Runnable onDone;
    private final CloudService cloudService;
    private final Context context;
    private final ReaderView activityHost;

    @Override
    public final void onClick(DialogInterface dialog, int b) {
        RadioGroup choiceGroup2 = choiceGroup;
        BookInfos bookInfos2 = bookInfos;
        BookInfosLookup library2 = library;
        Runnable onDone2 = onDone;
        CloudService cloudService2 = cloudService;
        Context context2 = context;
        ReaderView activityHost2 = activityHost;
        // The action depends on the checked radio button, not on which dialog button was pressed.
        int selectedChoice = choiceGroup2.getCheckedRadioButtonId();
        if (selectedChoice == R.id.deleteDocumentBtn) {
            // A null book is skipped but onDone still runs, so the caller is always released.
            if (bookInfos2 != null) {
                library2.delete(bookInfos2, DeleteMode.WITH_DEPS);
                LibraryActivity.notifyMustRefresh();
            }
            RunnableUtils.run(onDone2);
        } else if (selectedChoice == R.id.missingFile) {
            // With no book there is no file to locate; release the caller as the delete branch does.
            if (bookInfos2 == null) {
                RunnableUtils.run(onDone2);
                return;
            }
            File currentBookFile = bookInfos2.getFile();
            // A cloud folder is offered only when the cloud service is enabled and the book is not
            // stored locally; otherwise null.
            String cloudFolderId = cloudService2.isEnabled() && bookInfos2.getSynchroState().notLocal() ? cloudService2.account.getFolderId() : null;
            // The picker starts in the missing file's old folder and is given its name.
            activityHost2.startActivityForResult(FilePickerActivity.createIntent(context2, currentBookFile.getParent(), cloudFolderId, org.apache.commons.io.FilenameUtils.getExtension(currentBookFile.getName()), currentBookFile.getName()), 1);
        } else if (selectedChoice == R.id.ignore) {
            RunnableUtils.run(onDone2);
        }
    }

    public DeleteOrLocateListener(RadioGroup choiceGroup2, BookInfos bookInfos2, BookInfosLookup library2, Runnable onDone2, CloudService cloudService2, Context context2, ReaderView activityHost2) {
        choiceGroup = choiceGroup2;
        bookInfos = bookInfos2;
        library = library2;
        onDone = onDone2;
        cloudService = cloudService2;
        context = context2;
        activityHost = activityHost2;
    }
}
