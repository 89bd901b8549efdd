/*
 * Shows the details screen for one annotation. openAnnotation packs the annotation id, a reader
 * flag and a comment flag into an intent, and onCreate reads them back. onCreate then picks the
 * annotation: a stored one looked up by id, the reader's pending annotation when the id is 0, or a
 * fresh text note when neither yields one. It hands the annotation to an AnnotationPresenter,
 * which becomes the document adapter, and to an AnnotationViewHolder, which becomes the list
 * adapter. Both are stored in fields inherited from DocumentInfosActivity, and onResume reuses
 * them to redraw sketch content.
 */
package com.ixrovel.android.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.adapters.AnnotationPresenter;
import com.ixrovel.android.adapters.AnnotationViewHolder;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;

public class AnnotationInfosActivity extends DocumentInfosActivity<Annotation, Object, AnnotationPresenter> {

    private AnnotationViewHolder adapter;

    @Override
    public final String getPageName() {
        return "AnnotationInfosActivity";
    }

    @Override
    protected final DocumentType getDocumentType() {
        return DocumentType.ANNOTATION;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.annotation_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to false, false and 0, so a bare intent ends up on the
        // pending-annotation path.
        boolean fromReader = getIntent().getBooleanExtra("FROM_READER", false);
        boolean commentMode = getIntent().getBooleanExtra("COMMENT_MODE", false);
        int annotationId = getIntent().getIntExtra("ANNOTATION_ID", 0);
        Log.d("AnnotationInfosActivity", "onCreate params, annotationId: " + annotationId + ", fromReader: " + fromReader);

        // An id of 0 means no stored annotation. The reader's pending annotation may itself be
        // null, which is handled below.
        if (annotationId == 0) {
            document = BaseReaderView.pendingAnnotation;
        } else {
            document = getLibraryComponent().getAnnotationManager().findById(annotationId);
            // Book infos are looked up only for stored annotations; on the pending path the
            // inherited bookInfos keeps whatever value it already had.
            BookInfos bookInfos = readerSettings.getBookInfos(document);
            this.bookInfos = bookInfos;
        }

        // Neither source gave an annotation, so a blank note-only annotation with text content is
        // created and the screen always has something to bind.
        if (document == null) {
            document = AnnotationFactory.create(AnnotationKind.NOTE_ONLY);
            document.contentType = ContentType.TEXT;
        }

        Log.d("AnnotationInfosActivity", "onCreate: document: " + document);
        AnnotationPresenter annotationPresenter = new AnnotationPresenter(this, getLibraryComponent().getAnnotationService(), cloudSession, documentLoader);
        documentAdapter = annotationPresenter;

        // The view holder gets the final document and bookInfos, so any fallback above must
        // already have run.
        adapter = new AnnotationViewHolder(fromReader, commentMode, document, bookInfos, application.getAnnotationStore());

        // Views are mapped from mainContentView before bindAnnotation, so binding has views to
        // fill.
        adapter.mapViews(mainContentView);
        listAdapter = adapter;

        adapter.bindAnnotation(annotationPresenter);

        Log.d("AnnotationInfosActivity", "onCreate: document: " + document);
    }

    public static void openAnnotation(final MnoActivity activity, Annotation annotation, boolean fromReader, boolean waitResult) {
        openAnnotation(activity, annotation, fromReader, waitResult, false);
    }

    public static void openAnnotation(final MnoActivity activity, Annotation annotation, boolean fromReader, boolean waitResult,
                                      boolean commentMode) {
        Intent i = new Intent(activity, AnnotationInfosActivity.class);
        // The extras set here are the keys that onCreate reads back.
        i.putExtra("ANNOTATION_ID", annotation.id);
        i.putExtra("FROM_READER", fromReader);
        // Only an annotation without an id also carries a TEXT content type.
        if (annotation.id == null) {
            i.putExtra("CONTENT_TYPE", ContentType.TEXT);
        }
        i.putExtra("COMMENT_MODE", commentMode);

        if (waitResult) {
            // Request code 1 identifies this launch when the result comes back to the caller.
            activity.startActivityForResult(i, 1);
        } else {
            activity.startActivity(i);
        }
        // The caller is marked as having opened a details screen whether or not it waits for a
        // result.
        activity.setDocumentInfosDetailsOpened();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sketch annotations reload their drawing whenever the screen comes back
        if (((Annotation) adapter.document).getContentType() == ContentType.SKETCH) {
            documentAdapter.bindSketch(null, adapter.sketchImage, null, (Annotation) adapter.document);
        }
    }
}
