/*
 * Answers where a book's file lies. Folder metadata are found by matching a path either in its
 * encoded form or as given. Containment is a prefix test on absolute paths, done after names with
 * the external prefix are turned back into real paths under external storage.
 */
package com.ixrovel.android.library.util;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.PathEncoder;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.Book2;

import java.io.File;

/**
 * Where a book's file lies compared with the library's folders.
 */
public final class LibraryChecks {
    private LibraryChecks() {
    }

    /** The folder metadata of a path (null when the library has none). */
    public static Metadata2 findFolder(BookInfosLookup books, String path) {
        String stored = PathEncoder.INSTANCE.encode(path);
        for (Metadata2 folder : books.getMetadataByType(TypeMetadata.FOLDER)) {
            // Either form matches, so folders stored encoded and folders stored as plain paths are
            // both found; a null encoding matches nothing.
            if (stored != null && (stored.equals(folder.name) || path.equals(folder.name))) {
                return folder;
            }
        }
        return null;
    }

    /** @return true when the book's file is in the folder (or one of its subfolders) */
    public static boolean isInFolder(BookInfos book, BookInfosLookup books, Metadata2 folder) {
        return folder != null && book.folder != null && isUnder(book.folder, resolve(folder.name));
    }

    /** @return true when the book's file is under the library's root folder */
    public static boolean isInLibrary(Book2 library, BookInfos book) {
        return book.folder != null && isUnder(book.folder, library.getRootFolder());
    }

    private static String resolve(String stored) {
        // Names with the external prefix are relative to the external storage directory; any other
        // name is already a path.
        return stored.startsWith(PathEncoder.EXTERNAL_PREFIX)
                ? new File(android.os.Environment.getExternalStorageDirectory(), stored.substring(PathEncoder.EXTERNAL_PREFIX.length())).getPath()
                : stored;
    }

    private static boolean isUnder(String path, String folder) {
        String p = new File(path).getAbsolutePath();
        String f = new File(folder).getAbsolutePath();
        // The folder itself counts as inside, and the added "/" keeps siblings apart: "/books/ab"
        // is not under "/books/a".
        return p.equals(f) || p.startsWith(f.endsWith("/") ? f : f + "/");
    }
}
