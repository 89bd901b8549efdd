/*
 * Dialog button handler that saves the drawing and asks for the activity to exit once the save
 * completes.
 */
package com.ixrovel.android.notes.activities;

import android.content.DialogInterface;

final class SaveClickListener implements DialogInterface.OnClickListener {
	private final DrawNoteActivity activity;

	SaveClickListener(DrawNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is set before save() is called, so it is already in place when the save starts.
		activity.exitAfterSave = true;
		activity.save();
	}
}
