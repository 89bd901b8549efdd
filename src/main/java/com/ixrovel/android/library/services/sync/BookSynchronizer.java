/*
 * Filters book sync requests by library membership, the library root folder and DRM status before
 * passing them to BaseSynchronizer. onSyncRequested finds the books the library check rejects. If
 * there are none, it delegates straight to the base class. A synchronizer built without an
 * activity starts SyncRunner at once. One built with an activity first asks the user through a
 * dialog whose three listeners call back into confirmSync, onCancel or onDismiss. onSync drops
 * rejected books that lie outside the root folder, then removes protected, ACSM and LCPL books.
 */
package com.ixrovel.android.library.services.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.ActivityWrapperFactory;
import com.ixrovel.android.library.util.LibraryChecks;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.drm.DrmChecks;
import com.ixrovel.util.RunnableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BookSynchronizer extends BaseSynchronizer<BookInfos> {
    private final BookInfosLookup bookLibrary;
    private final boolean fromActivity;

    public BookSynchronizer(MnoActivity mnoActivity, Runnable runnable, CloudService cloudService, DocumentSynchroHandler<BookInfos> documentSynchroHandler, BookInfosLookup bookInfosLookup, boolean z, boolean z2) {
        super(mnoActivity, runnable, cloudService, documentSynchroHandler, true);
        this.bookLibrary = bookInfosLookup;
        // The constructor alone fixes fromActivity; the two trailing boolean arguments are not
        // read.
        this.fromActivity = true;
    }

    public BookSynchronizer(Context context, CloudService cloudService, DocumentSynchroHandler<BookInfos> documentSynchroHandler, BookInfosLookup bookInfosLookup, boolean z, boolean z2) {
        super(context, cloudService, documentSynchroHandler, false);
        this.bookLibrary = bookInfosLookup;
        this.fromActivity = false;
    }

    @Override
    public final void onSync(Collection<BookInfos> collection) {
        List<BookInfos> excludeInLibrary = excludeInLibrary(collection);
        // Example: given A (in library), B (not in library, inside root folder) and C (not in
        // library, outside), the set keeps A and B.
        HashSet hashSet = new HashSet(collection);
        if (!excludeInLibrary.isEmpty()) {
            hashSet.removeAll(splitByFolder(excludeInLibrary).outsideFolder);
        }
        filterSyncable(hashSet);
        super.onSync(hashSet);
    }

    private static void filterSyncable(Set<BookInfos> set) {
        Iterator<BookInfos> it = set.iterator();
        // Removal goes through the iterator so the set can shrink while it is being walked.
        while (it.hasNext()) {
            BookInfos next = it.next();
            // DRM-protected books and ACSM or LCPL files are dropped.
            if (DrmChecks.isProtected(next) || next.getFileFormat() == FileFormat.ACSM || next.getFileFormat() == FileFormat.LCPL) {
                it.remove();
            }
        }
    }

    @Override
    public final void onSyncRequested(Collection<BookInfos> collection) {
        List<BookInfos> excludeInLibrary = excludeInLibrary(collection);
        if (excludeInLibrary.isEmpty()) {
            super.onSyncRequested(collection);
        } else if (!this.fromActivity) {
            // Without an activity the sync starts without asking, using a wrapper built from the
            // context.
            startSync(collection, excludeInLibrary, ActivityWrapperFactory.create(this.context));
        } else if (this.activity == null) {
            // Here only a warning is logged; neither the sync nor the runnable runs.
            Log.w("AddBooksForSynchronization", "displayFileMovingDialog requires mnoActivity to be not null!!");
        } else {
            AlertDialog.Builder create = DialogBuilder.create(this.context);
            create.setTitle(R.string.cloud_synchronize);
            create.setMessage(this.context.getString(R.string.cloud_synchronize_outside_parent_folder, this.library.getRootFolder()));
            // Yes leads to confirmSync, No to onCancel, and a back press or outside tap to
            // onDismiss; the last two both just run the runnable.
            create.setPositiveButton(R.string.yes, new ConfirmSyncListener(this, collection, excludeInLibrary));
            create.setNegativeButton(R.string.no, new CancelSyncListener(this));
            create.setOnCancelListener(new DismissSyncListener(this));
            DialogUtils.show(this.activity, create);
        }
    }

    @NonNull
    final FolderSplit splitByFolder(List<BookInfos> list) {
        FolderSplit folderSplit = new FolderSplit();
        // The root folder's metadata is looked up once and reused for every book.
        Metadata2 metadata = LibraryChecks.findFolder(this.bookLibrary, this.library.getRootFolder());
        for (BookInfos bookInfos : list) {
            if (LibraryChecks.isInFolder(bookInfos, this.bookLibrary, metadata)) {
                folderSplit.inFolder.add(bookInfos);
            } else {
                folderSplit.outsideFolder.add(bookInfos);
            }
        }
        return folderSplit;
    }

    final void confirmSync(Collection collection, List list) {
        startSync(collection, list, this.activity);
    }

    private void startSync(Collection<BookInfos> collection, List<BookInfos> list, ActivityWrapper activityWrapper) {
        new SyncRunner(this, list, collection).execute(activityWrapper);
    }

    /**
     * Despite its name, this returns the books for which LibraryChecks.isInLibrary is false, in
     * input order.
     */
    private List<BookInfos> excludeInLibrary(Collection<BookInfos> collection) {
        ArrayList arrayList = new ArrayList();
        for (BookInfos bookInfos : collection) {
            if (!LibraryChecks.isInLibrary(this.library, bookInfos)) {
                arrayList.add(bookInfos);
            }
        }
        return arrayList;
    }

    final void onDismiss() {
        RunnableUtils.run(this.runnable);
    }

    final void onCancel() {
        RunnableUtils.run(this.runnable);
    }
}
