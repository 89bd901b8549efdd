/*
 * Reactive callback that, for any value it receives, lets the download task dismiss its progress
 * dialog and notify the drawing activity if it is not finishing.
 */
package com.ixrovel.android.notes.download;

import com.ixrovel.android.notes.activities.DrawNoteActivity;

import io.reactivex.functions.Consumer;

public final class SketchDownloadConsumer implements Consumer {
	private final SketchDownloadTask owner;
	private final DrawNoteActivity activity;

	public SketchDownloadConsumer(SketchDownloadTask owner, DrawNoteActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void accept(Object o) throws Exception {
		owner.onDownloadComplete(activity);
	}
}
