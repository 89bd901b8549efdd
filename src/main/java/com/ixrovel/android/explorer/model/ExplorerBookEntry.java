/*
 * Models a Dropbox file or folder as an explorer entry around the API's Metadata. A folder's
 * children are fetched lazily: getChildren calls loadIfNeeded, which lists the folder once through
 * the manager. populate then replaces the children with new entries keyed by each item's display
 * path. A failed listing is logged and leaves loaded unchanged, so a later call retries. For a
 * file, loadIfNeeded looks up the library book of the local copy in the books folder.
 * prepareDownload stores a temporary link in localPath. Equality and hashing go by path.
 */
package com.ixrovel.android.explorer.model;

import android.content.Context;
import android.text.format.Formatter;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.paths.StoragePaths;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.dropbox.DropboxManager;

import logging.core.Logger;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file or folder of the linked Dropbox account. A folder lists its entries on first use; a book
 * file is downloaded through a temporary link into the books folder.
 */
public final class ExplorerBookEntry extends ExplorerEntry {
    private final DropboxManager manager;
    /**
     * Null for the top folder; getChild("..") then climbs from this entry itself.
     */
    private final ExplorerBookEntry parent;
    public final Metadata metadata;
    private final String path;
    /**
     * Filled only by populate; getChildren hands out copies, so callers can't change this list.
     */
    private final List<ExplorerEntry> children = new ArrayList<>();
    /** Whether the folder's entries were listed. */
    public boolean loaded;
    /** The temporary download link, set by {@link #prepareDownload()}. */
    public String localPath;
    /** The library's book of this file (0 when there is none), set by {@link #resolve()}. */
    public int bookId;
    /** The library's book of this file, or null; set by {@link #resolve()}. */
    public BookInfos bookInfos;
    /** Where the book file lands once downloaded. */
    public final File file;

    public ExplorerBookEntry(DropboxManager manager, ExplorerBookEntry parent, Metadata metadata, String path) {
        this.manager = manager;
        this.parent = parent;
        this.metadata = metadata;
        this.path = path;
        // Depends only on the file name, not the Dropbox folder, so same-named files in two
        // folders share this local path.
        this.file = new File(StoragePaths.BOOKS_FOLDER, metadata.getName());
    }

    /**
     * Makes entries of the listed metadata the folder's children.
     *
     * @return true (the folder is loaded)
     */
    public static boolean populate(DropboxManager manager, List<Metadata> entries, ExplorerBookEntry folder) {
        // Clearing first makes a second listing replace the children rather than append to them.
        folder.children.clear();
        for (Metadata metadata : entries) {
            folder.children.add(new ExplorerBookEntry(manager, folder, metadata, metadata.getPathDisplay()));
        }
        return true;
    }

    /** Lists a folder not listed yet, or finds the library's book of a file. */
    public void loadIfNeeded() {
        if (isDirectory()) {
            if (!loaded) {
                try {
                    // loaded is assigned only when the listing returns; a DbxException skips the
                    // assignment, so the next call lists again.
                    loaded = populate(manager, manager.listFolder2(metadata.getPathLower()), this);
                } catch (DbxException e) {
                    Logger.error("Dropbox listing failed: " + path, e);
                }
            }
        } else {
            resolve();
        }
    }

    /** Finds the library's book of this file (the downloaded file's book). */
    public void resolve() {
        // Matched on the local copy's absolute path, so a book is found only once the file sits in
        // the books folder under this name; with no match bookId becomes 0.
        bookInfos = BookariApplication.getInstance().getReaderStore().findByPath(file.getAbsolutePath());
        bookId = bookInfos == null ? 0 : bookInfos.id;
    }

    /** Asks Dropbox for a temporary link to download the file from. */
    public void prepareDownload() {
        localPath = manager.getTemporaryLink2(metadata);
    }

    @Override
    public String getName() {
        return metadata.getName();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getIdentifier() {
        // The lower-case path, the same one passed to listFolder2.
        return metadata.getPathLower();
    }

    @Override
    public String getDescription(Context context) {
        // Folders, and any other metadata kind, get no description.
        if (!(metadata instanceof FileMetadata)) {
            return "";
        }
        FileMetadata fileMetadata = (FileMetadata) metadata;
        // Example: a file of about 1.2 million bytes reads as a short size such as 1.2 MB, then "
        // - ", then the server modification date in the locale's short format.
        return Formatter.formatShortFileSize(context, fileMetadata.getSize()) + " - "
                + DateFormat.getDateInstance(DateFormat.SHORT).format(fileMetadata.getServerModified());
    }

    @Override
    public boolean isDirectory() {
        return metadata instanceof FolderMetadata;
    }

    @Override
    public boolean isFile() {
        return metadata instanceof FileMetadata;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public ExplorerEntry getParent() {
        return parent;
    }

    @Override
    public List<ExplorerEntry> getChildren() {
        // Files return an empty list without listing anything.
        if (!isDirectory()) {
            return Collections.emptyList();
        }
        // The first call on a folder lists it; later calls reuse the stored children.
        loadIfNeeded();
        return new ArrayList<>(children);
    }

    /** The ".." row leads to the parent folder. */
    @Override
    public ExplorerEntry getChild(String name) {
        if ("..".equals(name)) {
            // At the top folder, up is this entry itself, so ".." keeps this entry's own path.
            ExplorerBookEntry up = parent == null ? this : parent;
            // A fresh entry named ".." that carries up's path and up's parent. It compares equal
            // to the real parent folder by path, but its own children start unloaded.
            return new ExplorerBookEntry(manager, up.parent, FolderMetadata.newBuilder("..", "").build(), up.path);
        }
        // Searching by name makes getChildren list this folder first if it was not loaded.
        for (ExplorerEntry child : getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        // Null when no child has exactly that name; the comparison is case-sensitive.
        return null;
    }

    @Override
    public boolean isDropboxEntry() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal when their display paths match, whatever their metadata or loaded
        // state.
        return o instanceof ExplorerBookEntry && ((ExplorerBookEntry) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
