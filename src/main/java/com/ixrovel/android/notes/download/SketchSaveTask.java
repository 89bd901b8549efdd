/*
 * Saves a drawn note as a sketch: marks the annotation's content type, flags the notebook list for
 * refresh, stores the annotation record, then writes the sketch file and emits true. After the
 * base class handles that result, the store callback passed in is run.
 */
package com.ixrovel.android.notes.download;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.util.RunnableUtils;

import io.reactivex.Observable;

public final class SketchSaveTask extends ObservableAction {
	private final AnnotationItem annotationItem;
	private final AnnotationManager annotationSaver;
	private final Runnable store;

	@Override
	protected void onResult(Object result, ActivityWrapper wrapper) {
		// execute only emits true, so the cast to Boolean holds; the store callback runs after the
		// base handling.
		super.onResult((Boolean) result, wrapper);
		RunnableUtils.run(store);
	}

	public SketchSaveTask(AnnotationItem annotationItem, AnnotationManager annotationSaver, Runnable store) {
		this.annotationItem = annotationItem;
		this.annotationSaver = annotationSaver;
		this.store = store;
	}

	@Override
	protected Observable<Boolean> execute() {
		Annotation annotation = annotationItem.annotation;
		// The content type is set before the save so the stored record is marked as a sketch.
		annotation.contentType = ContentType.SKETCH;
		NotebookActivity.notifyMustRefresh();
		annotationSaver.save(annotation);
		NoteFileManager.getInstance().saveSketch(annotationItem);
		return Observable.just(true);
	}
}
