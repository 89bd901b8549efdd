/*
 * Deferred action that either opens the annotation's details screen or closes the drawing activity
 * with a cancelled result, chosen by the flag given at construction.
 */
package com.ixrovel.android.notes.activities;

import android.app.Activity;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.AnnotationInfosActivity;

final class FinishOrOpenAnnotation implements Runnable {
	private final DrawNoteActivity activity;
	private final boolean open;
	private final Annotation annotation;

	@Override
	public void run() {
		// When open is true the drawing activity is left running; only the other branch finishes
		// it.
		if (open) {
			AnnotationInfosActivity.openAnnotation(activity, annotation, false, true);
		} else {
			activity.setResultCode(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	FinishOrOpenAnnotation(DrawNoteActivity activity, boolean open, Annotation annotation) {
		this.activity = activity;
		this.open = open;
		this.annotation = annotation;
	}
}
