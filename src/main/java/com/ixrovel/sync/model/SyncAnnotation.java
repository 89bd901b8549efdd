/*
 * Holds an annotation as exchanged with the cloud. from copies a local annotation and its book's
 * cloud uuid into the record. toLocal copies the record back onto an existing annotation, or onto
 * a new one made for its kind, and marks it synchronized.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.SynchroState;

/**
 * An annotation (highlight, note, bookmark, sketch, reading position) as the cloud keeps it, with
 * the cloud uuid of its book.
 */
public final class SyncAnnotation extends SyncDocument<Annotation> {
    /**
     * The cloud uuid of the annotation's book, as given by the caller of from.
     */
    public Integer bookId;
    public int type;
    public int contentType;
    public String title;
    public String location;
    public String endLocation;
    public String text;
    public String content;
    public Integer color;
    public float pageNumber;

    /**
     * The record of a local annotation of the book.
     */
    public static SyncAnnotation from(Annotation annotation, Integer bookId) {
        SyncAnnotation sync = new SyncAnnotation();
        // A local annotation without a cloud uuid is sent with 0.
        sync.uuid = annotation.uuid == null ? 0 : annotation.uuid;
        sync.revision = annotation.synchroInfo.revision;
        sync.localId = annotation.id;
        sync.bookId = bookId;
        sync.type = annotation.type;
        // The content type travels as its numeric id and is matched back to the enum in toLocal.
        sync.contentType = annotation.contentType.id;
        sync.title = annotation.getTitle();
        sync.location = annotation.location;
        sync.endLocation = annotation.endLocation;
        sync.text = annotation.text;
        sync.content = annotation.content;
        sync.color = annotation.color;
        sync.pageNumber = annotation.pageNumber;
        return sync;
    }

    @Override
    public Annotation toLocal(Annotation existing) {
        // A new annotation is built for the kind given by the numeric type. An existing one keeps
        // its own kind even when the record's type differs.
        Annotation annotation = existing != null ? existing : AnnotationFactory.create(AnnotationKind.fromId(type));
        annotation.uuid = uuid;
        annotation.synchroInfo.revision = revision;
        // A linear search over all content types. With no matching id the annotation keeps its
        // previous content type, which for a new annotation is whatever the factory set.
        for (ContentType content : ContentType.values()) {
            if (content.id == contentType) {
                annotation.contentType = content;
            }
        }
        annotation.setTitle(title);
        annotation.location = location;
        annotation.endLocation = endLocation;
        annotation.text = text;
        annotation.content = content;
        annotation.color = color;
        annotation.pageNumber = pageNumber;
        // Marked synchronized because its fields now match the cloud's copy.
        annotation.setSynchroState(SynchroState.SYNC);
        return annotation;
    }
}
