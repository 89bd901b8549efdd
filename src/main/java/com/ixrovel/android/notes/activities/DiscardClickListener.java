/*
 * Dialog button handler that leaves the drawing activity through its exit path without saving,
 * whichever button was pressed.
 */
package com.ixrovel.android.notes.activities;

import android.content.DialogInterface;

final class DiscardClickListener implements DialogInterface.OnClickListener {
	private final DrawNoteActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exit();
	}

	DiscardClickListener(DrawNoteActivity activity) {
		this.activity = activity;
	}
}
