/*
 * Links each kind of stored file to its number in stored_file.type and to the document type that
 * owns it. from turns numbers back into kinds, and getAllByDocumentType lists every kind of one
 * document type.
 */
package com.hw.cookie.synchro.model;

import com.hw.cookie.document.model.DocumentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind of a file stored in the cloud, and the document type it belongs to; {@link #id} is the
 * value kept in stored_file.type.
 */
public enum CloudFileType {
    BOOK(1, DocumentType.BOOK), COVER(2, DocumentType.BOOK), LOCAL_STORAGE(3, DocumentType.BOOK),
    NOTE_SKETCH(4, DocumentType.ANNOTATION), NOTE_BACKGROUND(5, DocumentType.ANNOTATION),
    NOTE_THUMBNAIL(6, DocumentType.ANNOTATION), COVER_THUMBNAIL(7, DocumentType.BOOK);

    public final int id;

    public final DocumentType documentType;

    CloudFileType(int id, DocumentType documentType) {
        this.id = id;
        this.documentType = documentType;
    }

    public static CloudFileType from(int id) {
        for (CloudFileType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // An unknown number gives null, unlike CloudFileStatus.from, which falls back to NONE.
        return null;
    }

    /** True for the files of a book (its file, cover and local storage). */
    public boolean isBookType() {
        // COVER_THUMBNAIL counts as a book type too, because only documentType is compared.
        return documentType == DocumentType.BOOK;
    }

    /** The file types of the given document type, in declaration order. */
    public static List<CloudFileType> getAllByDocumentType(DocumentType documentType) {
        // For ANNOTATION this gives [NOTE_SKETCH, NOTE_BACKGROUND, NOTE_THUMBNAIL], a list that
        // fits SynchroDao.findByDocumentAndTypes.
        List<CloudFileType> types = new ArrayList<>();
        for (CloudFileType type : values()) {
            if (type.documentType == documentType) {
                types.add(type);
            }
        }
        return types;
    }
}
