/*
 * Runs once a save finishes: sets a cancelled result, marks the drawing unchanged, then either
 * exits or finishes the activity.
 */
package com.ixrovel.android.notes.activities;

import android.app.Activity;

final class FinishAfterSave implements Runnable {
	private final DrawNoteActivity activity;

	@Override
	public void run() {
		activity.setResultCode(Activity.RESULT_CANCELED);
		activity.drawView.setNoteChanged(false);
		if (activity.exitAfterSave) {
			activity.exit();
		} else {
			activity.finish();
		}
		// The flag is cleared afterwards, so a later save not started from the save-and-exit
		// dialog finishes instead of exiting.
		activity.exitAfterSave = false;
	}

	FinishAfterSave(DrawNoteActivity activity) {
		this.activity = activity;
	}
}
