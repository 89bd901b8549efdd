/*
 * Walks an explorer tree and collects file entries that look like importable books not yet in the
 * library. It honours a CancelToken by recording the folder being entered and aborting at the next
 * entry check. Each candidate is matched against the book service by absolute path or by resolved
 * book id, and only unmatched entries are added to the caller's collection. search is the entry
 * point and logs any failure instead of propagating it.
 */
package com.ixrovel.android.library.services;

import android.util.Log;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.framework.CancelToken;
import com.hw.cookie.files.FileNameUtils;
import com.ixrovel.android.explorer.model.ExplorerBookEntry;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.util.StringUtils;

import java.io.IOException;
import java.util.Collection;

/**
 * An explorer dedicated to search for book entries in the entry tree, starting from a root entry.
 */
public final class BookSearchWalker extends ExplorerWalker {
    private final Collection<ExplorerEntry> books;
    private final CancelToken cancellation;

    public BookSearchWalker(DownloadService service, Collection<ExplorerEntry> books, CancelToken cancellationToken) {
        super(service);
        this.books = books;
        this.cancellation = cancellationToken;
    }

    @Override
    protected final void visitEntry(ExplorerEntry entry, int depth, Collection<ExplorerEntry> collection) throws IOException {
        // Checked before each entry so cancellation takes effect within one entry; the thrown
        // CancelException unwinds the whole walk up to search.
        if (cancellation.isCancelled()) {
            Log.i("BookSearchWalker", "cancel !!!");
            throw new CancelException(entry, depth);
        }
        // Folders and hidden files are never collected; folders reach this class only through
        // visitFolder.
        if (entry.isFile() && !entry.isHidden()) {
            DownloadService service = this.context;
            String extension = FileNameUtils.getExtension(entry.getPath());
            // An entry needs a file extension, must not end in .acsm, and must not already be in
            // the result, so walking overlapping roots does not add duplicates.
            if (extension != null && !entry.getPath().endsWith(".acsm") && !collection.contains(entry)) {
                BookInfos findByDocumentId;
                if (entry instanceof ExplorerDocumentEntry) {
                    findByDocumentId = service.getBookService().findByPath(entry.getAbsolutePath());
                } else if (entry instanceof ExplorerBookEntry) {
                    ExplorerBookEntry explorerBookEntry = (ExplorerBookEntry) entry;
                    // resolve is called before reading bookId, since that id is read only after
                    // this call.
                    explorerBookEntry.resolve();
                    findByDocumentId = service.getBookService().findById(explorerBookEntry.bookId);
                    // A library book that carries a store reference is treated as not found, so
                    // such an entry is still collected.
                    if (findByDocumentId != null && !StringUtils.isEmpty(findByDocumentId.refInStore)) {
                        findByDocumentId = null;
                    }
                } else {
                    findByDocumentId = null;
                }
                // Any other entry type leaves findByDocumentId null, so it is collected as long as
                // it passed the checks above.
                if (findByDocumentId == null) {
                    collection.add(entry);
                }
            }
        }
    }

    @Override
    public final void visitFolder(ExplorerEntry entry, int depth, Collection<ExplorerEntry> collection) throws IOException {
        // Records the folder being entered on the token before descending, so the current position
        // of the walk can be read from it.
        cancellation.setCurrent(entry.getIdentifier());
        super.visitFolder(entry, depth, collection);
    }

    public final void search(ExplorerEntry root) {
        try {
            // A directory root is walked through its children, with the root itself never passed
            // to visitEntry; a file root is checked on its own at depth 0.
            if (root.isDirectory()) {
                visit(root, books);
            } else {
                visitEntry(root, 0, books);
            }
        } catch (Exception ex) {
            Log.e("BookSearchWalker", "" + ex.getMessage(), ex);
        } catch (StackOverflowError ex) {
            Log.e("BookSearchWalker", "" + ex.getMessage(), ex);
        }
    }
}
