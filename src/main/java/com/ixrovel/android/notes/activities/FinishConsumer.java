/*
 * Reactive callback that ends the drawing activity with result code 1, whatever value it receives.
 */
package com.ixrovel.android.notes.activities;

import io.reactivex.functions.Consumer;

final class FinishConsumer implements Consumer {
	private final DrawNoteActivity activity;

	@Override
	public void accept(Object o) {
		activity.setResultCode(1);
		activity.finish();
	}

	FinishConsumer(DrawNoteActivity activity) {
		this.activity = activity;
	}
}
