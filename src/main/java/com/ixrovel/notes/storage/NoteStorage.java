/*
 * Each method takes an annotation and resolves or changes its files. getThumbnail asks for a width
 * and height, and loadSketch and updateSketch exchange an AnnotationItem.
 */
package com.ixrovel.notes.storage;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;

import java.io.File;

/** Where the files of notes are kept: sketches, their backgrounds, attachments and thumbnails. */
public interface NoteStorage {

    void initDataDir();

    /** Moves the notes' files from an older folder. */
    void migrateNotes(String oldFolder);

    File getNoteFolder(Annotation annotation);

    boolean hasMissingFiles(Annotation annotation);

    void updateSketch(AnnotationItem annotationItem);

    File getBackground(Annotation annotation);

    File getAttachment(Annotation annotation);

    File getThumbnail(Annotation annotation, int width, int height);

    void deleteNoteFiles(Annotation annotation);

    AnnotationItem loadSketch(Annotation annotation);
}
