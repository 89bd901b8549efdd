/*
 * Turns download progress events into updates of the task's progress dialog, scaling byte counts
 * to kilobytes.
 */
package com.ixrovel.android.notes.download;

import com.ixrovel.android.notes.activities.DrawNoteActivity;
import com.ixrovel.android.utils.DialogUtils;

import io.reactivex.functions.Consumer;

public final class ProgressConsumer implements Consumer {
	private final SketchDownloadTask owner;
	private final DrawNoteActivity activity;

	public ProgressConsumer(SketchDownloadTask owner, DrawNoteActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * It updates the progress dialog of the download.
	 *
	 * @param o the progress.
	 */
	@Override
	public void accept(Object o) {
		SketchDownloadTask.Progress progress = (SketchDownloadTask.Progress) o;
		// A current value of -1 marks an indeterminate event, as the task emits after each file
		// download; the previous maximum is then kept.
		boolean indeterminate = progress.current == -1;
		if (!indeterminate) {
			owner.progressMax = progress.total / 1024;
		}
		// The returned dialog is stored back on the task, and the maximum and position below are
		// set on that returned dialog.
		owner.progressDialog = DialogUtils.updateProgress(activity, owner.progressDialog, owner.progressDialog.isIndeterminateProgress(), indeterminate, owner.progressMax);
		if (!indeterminate) {
			owner.progressDialog.setMaxProgress(owner.progressMax);
			// Integer division truncates: 5000 of 10240 bytes shows as 4 of 10.
			owner.progressDialog.setProgress(progress.current / 1024);
		}
	}
}
