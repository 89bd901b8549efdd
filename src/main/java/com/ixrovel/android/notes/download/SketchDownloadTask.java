package com.ixrovel.android.notes.download;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.ebookreader.store.AnnotationStore;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.notes.activities.DrawNoteActivity;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.model.DownloadLink;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.ObservableEmitter;

import java.io.File;

/**
 * A task that downloads a sketch and, if needed, its background file, publishing the download progress to a subscriber.
 */
public final class SketchDownloadTask extends BaseImportTask {
	private final AnnotationStore annotationStore;
	private final Annotation annotation;
	private final CloudService cloudSession;
	private final AnnotationItem annotationItem;
	Integer progressMax = 100;
	MaterialDialog progressDialog;

	public SketchDownloadTask(AnnotationItem annotationItem, AnnotationStore annotationStore, CloudService cloudSession) {
		this.annotationItem = annotationItem;
		this.annotationStore = annotationStore;
		this.cloudSession = cloudSession;
		this.annotation = annotationItem.annotation;
	}

	/**
	 * Runs both downloads synchronously on the caller's thread, then signals completion; an
	 * exception from downloadFiles skips the completion call.
	 */
	public void subscribeDownload(ObservableEmitter subscriber) throws Exception {
		downloadFiles(subscriber);
		subscriber.onComplete();
	}

	/**
	 * Downloads the sketch and background files if needed.
	 *
	 * @param subscriber receives the download progress.
	 * @return null.
	 */
	private Void downloadFiles(ObservableEmitter<Progress> subscriber) {
		// The sketch is always fetched; the background only when the note uses an image
		// background.
		downloadFile(CloudFileType.NOTE_SKETCH, NoteFileManager.getInstance().getAttachment(annotation), subscriber);

		if (annotationItem.annotation.getBackgroundType() == BackgroundType.IMAGE) {
			downloadFile(CloudFileType.NOTE_BACKGROUND, NoteFileManager.getInstance().getBackground(annotation), subscriber);
		}

		// The annotation is marked SYNC and saved even if either download returned early on an API
		// error or an invalid link.
		annotation.setSynchroState(SynchroState.SYNC);
		annotationStore.save(annotation);
		return null;
	}

	/**
	 * Runs end of download logic.
	 */
	void onDownloadComplete(DrawNoteActivity activity) throws Exception {
		dismissProgress(activity);
	}

	/**
	 * Called when the download is finished.
	 */
	public void finishDownload(DrawNoteActivity activity) throws Exception {
		dismissProgress(activity);
	}

	/**
	 * Shared by both completion paths; a finishing activity gets neither the dialog dismissal nor
	 * the onDownloadFinished callback.
	 */
	private void dismissProgress(DrawNoteActivity activity) {
		if (!activity.isFinishing()) {
			DialogUtils.dismiss(activity, progressDialog);
			activity.onDownloadFinished(annotationItem);
		}
	}

	/**
	 * Show a progress dialog.
	 *
	 * @param activity the activity
	 */
	public void showProgressDialog(DrawNoteActivity activity) {
		if (!activity.isFinishing()) {
			String message = activity.getString(R.string.downloading, annotation.getTitle());
			// The dialog starts with a maximum of 100, matching the initial progressMax;
			// ProgressConsumer later rescales it to kilobytes.
			progressDialog = DialogUtils.builder(activity).content(message).cancelable(false).progress(false, 100).progressIndeterminateStyle(true).build();
			DialogUtils.show(activity, progressDialog, false);
		}
	}

	/**
	 * Downloads a file and reports its progress to the subscriber.
	 *
	 * @param fileType     the type of file to be downloaded.
	 * @param targetFile   the file to write to.
	 * @param subscriber notified of the download progress.
	 */
	private void downloadFile(CloudFileType fileType, File targetFile, ObservableEmitter<Progress> subscriber) {
		// get the URL
		MnoHttpClient client = MnoHttpClient.getInstance();
		// SyncUrls is constructed only for its side effect before the static downloadUrl call; the
		// instance itself is discarded.
		new SyncUrls(null);
		// The note is named by its cloud uuid; a fileUuid of 0 asks for the note's file of that type.
		String url = SyncUrls.downloadUrl(annotationItem.annotation.uuid, 0, fileType);

		String response;
		try {
			final CloudService cloudSession = this.cloudSession;
			EndUserSubscription subscription = cloudSession.getSubscription();
			CloudApi cloudAPI = new CloudApi(subscription.getAccountUuid(), cloudSession);
			response = cloudAPI.get(url);
			// release is skipped when get throws, because the catch returns straight away.
			cloudAPI.release();
		} catch (CloudApiException e) {
			return;
		}

		DownloadLink downloadLink = DownloadLink.parse(response);

		// An unparsable or invalid link silently skips this file without reporting progress.
		if (!downloadLink.isValid(null)) {
			return;
		}

		ProgressListener responseListener = new ProgressListener(this, subscriber);
		// Download the file
		MnoHttpClient.RequestBuilder request = client.newRequest(downloadLink.url);
		request.targetPath = targetFile.getAbsolutePath();
		request.listener = responseListener;
		request.download();

		// Emits a final event with current -1, which ProgressConsumer treats as indeterminate; it
		// is sent whether or not the download succeeded.
		responseListener.onProgress(100, -1, -1);
	}

	private final class ProgressListener implements MnoHttpClient.ResponseListener {
		private final SketchDownloadTask owner;
		private final ObservableEmitter<Progress> emitter;

		private ProgressListener(SketchDownloadTask owner, ObservableEmitter<Progress> emitter) {
			this.owner = owner;
			this.emitter = emitter;
		}

		@Override
		public void onStatus(String newUrl) {
		}

		@Override
		public void onMessage(String message) {
		}

		@Override
		public boolean isCancelled() {
			// Lets the HTTP client stop the transfer once the owning task's cancelled flag is set.
			return owner.cancelled.get();
		}

		@Override
		public void onProgress(int percent, int current, int total) {
			// Only the byte counts are forwarded; the percent argument is dropped.
			emitter.onNext(new Progress(current, total));
		}

		@Override
		public void onFailure(String message, String url, String path) {
		}

		@Override
		public void onComplete() {
		}
	}

	/**
	 * Byte counts of one transfer; current is -1 for the final indeterminate event.
	 */
	static final class Progress {
		final int current;
		final int total;

		private Progress(int current, int total) {
			this.current = current;
			this.total = total;
		}

		@Override
		public String toString() {
			return "Progress{current=" + current + ", total=" + total + '}';
		}
	}
}
