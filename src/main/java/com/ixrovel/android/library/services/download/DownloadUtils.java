/*
 * Helpers for a book download that turn where the file goes and what is known of the book into the
 * book record. sanitizePath cleans only the last part of a path, so folders given by the caller
 * stay as they are. applyRequest copies the catalogue fields of the request onto the book.
 * applyHeaders only fills a title that is still missing, so a title already set, such as one from
 * applyRequest, is kept.
 */
package com.ixrovel.android.library.services.download;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.services.BookRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the book download: the file's place, and what the request tells about the book.
 */
final class DownloadUtils {
    /**
     * Only static helpers, so no instance is ever made.
     */
    private DownloadUtils() {
    }

    /** The path with the characters a file name can't hold replaced in its last part. */
    static String sanitizePath(String path) {
        // When the path has no separator, slash is -1, so the prefix is empty and the whole path
        // is treated as the file name.
        int slash = path.lastIndexOf(File.separatorChar);
        // Only the part after the last separator is cleaned; for example "/books/a:b?.epub" keeps
        // "/books/" and becomes "/books/a_b_.epub". Backslash, colon, asterisk, question mark,
        // double quote, angle brackets and pipe each become an underscore.
        return path.substring(0, slash + 1) + path.substring(slash + 1).replaceAll("[\\\\:*?\"<>|]", "_");
    }

    /** Gives the book what the download request knows of it (from the catalogue entry). */
    static void applyRequest(BookRequest request, BookInfos book) {
        if (request.title != null) {
            book.setTitle(request.title);
        }
        // An empty author list is skipped like a null one, so the book's current authors stay; a
        // non-empty list replaces them all.
        if (request.authors != null && !request.authors.isEmpty()) {
            List<Metadata2> authors = new ArrayList<>();
            for (String author : request.authors) {
                authors.add(Metadata2.create(TypeMetadata.AUTHOR, author));
            }
            book.setMetadata(TypeMetadata.AUTHOR, authors);
        }
        if (request.publisher != null) {
            // The publisher goes through addMetadata rather than setMetadata, unlike the authors.
            book.addMetadata(Metadata2.create(TypeMetadata.PUBLISHER, request.publisher));
        }
        if (request.description != null) {
            book.setSummary(request.description);
        }
        if (request.refInStore != null) {
            book.refInStore = request.refInStore;
        }
        if (request.store != null) {
            book.storeId = request.store.id;
        }
    }

    /**
     * What the server's answer tells about the book: the name it gave the file, when the book has
     * no title.
     */
    static void applyHeaders(Map<String, String> headers, BookInfos book) {
        String filename = headers.get("Filename");
        // The header fills the title only when the book has none.
        if (book.getTitle() == null && filename != null) {
            book.setTitle(filename);
        }
    }
}
