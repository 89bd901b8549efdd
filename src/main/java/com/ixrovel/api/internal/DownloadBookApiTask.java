/*
 * Runs the library's book download and fulfillment task inside a service by turning each dialog
 * hook into a broadcast that a receiver can map to callbacks. The task keeps two pieces of state.
 * currentBook is set by onBookReady and carried in finished broadcasts. progressOperation is set
 * by the DRM progress listener and carried in progress broadcasts. Files go to the folder given at
 * construction, which getBooksDirectory returns. Every ending path shown (DRM error, import
 * failure, generic error, imported book) sends one finished or error broadcast and then calls
 * markFinished.
 */
package com.ixrovel.api.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmProgressListener;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.ImportFailedException;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.library.services.download.DownloadProgress;
import com.ixrovel.android.library.services.readerengines.DrmErrorMessages;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.network.DownloadResult;

import java.io.File;

/**
 * Overrides {@link DownloadBookTask} to use it in a non activity context (e.g. Service)
 */
public class DownloadBookApiTask extends DownloadBookTask {

	private static final String LOG_TAG = "DownloadBookTaskForApi >>>>";
	private final String downloadFolder;
	private BookInfos currentBook;
	/**
	 * Stays -1 until the first DRM progress event stores that operation's ordinal.
	 */
	private int progressOperation = -1;

    public DownloadBookApiTask(BookariApplication application,BookRequest request, String downloadFolder) {
		super(application, request);
		this.downloadFolder = downloadFolder;
	}

	/**
	 * The book's absolute path is added only when errorId equals NONE's id and a book is present.
	 * The three error extras are always put and may be null, as on the imported-book path.
	 */
	public static void sendFinishedBroadcast(Context context, BookInfos book, String errorTitle, String errorMessage,
			int errorId) {
		Log.i(LOG_TAG, "-- broadcasting FINISHED, book: " + book);

		Intent intent = new Intent();
		intent.setAction("com.ixrovel.android.reader.api.PROGRESS_FINISHED");
		if (errorId == DRMErrorType.NONE.errorId && book != null) {
			intent.putExtra("BOOK_FILE_PATH", book.getFile().getAbsolutePath());
		}
		intent.putExtra("DRM_ERROR", errorId);
		intent.putExtra("DRM_ERROR_TITLE", errorTitle);
		intent.putExtra("DRM_ERROR_MESSAGE", errorMessage);

		context.sendBroadcast(intent);
	}

	@Override
	protected void cancelFulfillmentTask() {
		Log.i(LOG_TAG, "######### CANCELLING FULFILMENT TASK !");
		// progressTask comes from the superclass and may not exist yet, in which case cancelling
		// does nothing.
		if (progressTask != null) {
			progressTask.cancel();
		}
	}

	@Override
	public Pair2<File, DownloadResult> downloadBook(ActivityWrapper context) {
		Pair2<File, DownloadResult> result = super.downloadBook(context);

		DownloadResult downloadResult = result.second;
		// Any unsuccessful result is announced with CANCEL_FINISHED once the superclass call
		// returns; the result itself is returned unchanged.
		if (!downloadResult.success) {
			Intent intent = new Intent();
			intent.setAction("com.ixrovel.android.reader.api.CANCEL_FINISHED");
			context.getContext().sendBroadcast(intent);
		}

		return result;
	}

	@Override
	public void setDownloadedFilename(String downloadedFilename) {
		// The superclass stores the name first; the STARTING broadcast then carries it as
		// FILE_URI.
		super.setDownloadedFilename(downloadedFilename);

		Intent intent = new Intent();
		intent.setAction("com.ixrovel.android.reader.api.STARTING");
		intent.putExtra("FILE_URI", downloadedFilename);

		application.sendBroadcast(intent);
	}

	// DRM ERROR
	@Override
    public void onDrmError(DRMErrorType drmError, Context context) {
		// A null error is treated as NONE so the message lookups and the ordinal below always have
		// a value.
		drmError = drmError != null ? drmError : DRMErrorType.NONE;
		String errorTitle = DrmErrorMessages.getDrmErrorMessage(application, drmError);
		String errorMessage = DrmErrorMessages.getDrmErrorText(application, drmError);
		sendFinishedBroadcast(context, currentBook, errorTitle, errorMessage, drmError.ordinal());
		markFinished(context);
	}

	// IMPORT FAILED
	@Override
	public void onImportFailed(ImportFailedException importFailedException, Context context) {

        String errorMessage = importFailedException.getMessage();
        String mimetype = importFailedException.getMimetype();
		// The exception must carry a book file, since its path is read without a check. This
		// broadcast uses the ERROR action and adds the mimetype.
		String filePath = importFailedException.getBookFile().getAbsolutePath();

		Log.i(LOG_TAG, "-- broadcasting FINISHED, latestDownloadedOrFulfilledBook: " + currentBook);
		Intent intent = new Intent();
		intent.setAction("com.ixrovel.android.reader.api.ERROR");
		intent.putExtra("BOOK_FILE_PATH", filePath);
		intent.putExtra("DRM_ERROR_MIMETYPE", mimetype);
		intent.putExtra("DRM_ERROR_MESSAGE", errorMessage);

		context.sendBroadcast(intent);
		markFinished(context);
	}

	@Override
	public void onBookReady(BookInfos book) {
		// Remembered so later finished broadcasts can include this book's path.
		currentBook = book;
	}

	@Override
	public void publishProgressValues(int progressValue, int bytesTotal) {
		// The superclass receives the raw value scaled by 100 over a total of 100, while the
		// broadcast carries a whole percentage of bytesTotal.
		publishProgress(new DownloadProgress(progressValue * 100, 100));
		StringBuilder sb = new StringBuilder("--- doPublishProgress");
		double pro = progressValue;
		double tot = bytesTotal;
		// Double division, then truncation: 512 of 2048 bytes gives 0.25 * 100 = 25. With
		// bytesTotal 0 the quotient is infinite or NaN, and the cast yields Integer.MAX_VALUE or
		// 0.
		int i = (int) (pro / tot * 100);
        sb.append(i).append(" / 100");

		Integer[] ints = new Integer[] { i, 100 };

		// Progress stops being broadcast once the inherited cancelled flag is set, though the
		// superclass publish above still runs.
		if (!cancelled.get()) {
			// On publie la progression
			Intent intent = new Intent();
			intent.setAction("com.ixrovel.android.reader.api.PROGRESS_UPDATED");
			intent.putExtra("PROGRESS_CURRENT", ints[0]);
			intent.putExtra("PROGRESS_TOTAL", ints[1]);
			intent.putExtra("PROGRESS_OPERATION", progressOperation);
			application.sendBroadcast(intent);
		}
	}

	@Override
	public void updateProgress(DownloadProgress values, ActivityWrapper activity) {
	}

	@Override
	public void showProgressDialog(ActivityWrapper context) {
		// NOT NEEDED
	}

	@Override
	public MaterialDialog createAddingBookDialog(Context context) {
		// NOT NEEDED
		return null;
	}

	@Override
	public void showErrorDialog(ActivityWrapper context) {
		// Uses the app's generic error strings and errorId -1, then marks the task finished.
		Context androidContext = context.getContext();
		String title = androidContext.getString(R.string.error);
		String error = androidContext.getString(R.string.downloading_error);
		sendFinishedBroadcast(androidContext, currentBook, title, error, -1);
		markFinished(context.getContext());
	}

	@Override
	public void hideProgressDialog(ActivityWrapper context) {
		// NOT NEEDED
	}

	/**
	 * A book without error is a success; a failure without a DRM exception goes to showErrorDialog;
	 * otherwise delegates to onDrmError, which already calls
	 * markFinished, so the task is marked finished twice on that path.
	 */
	@Override
	public void onDownloadError(ActivityWrapper context, DRMException e, Dialog dialog, BookInfos finalBook,
			Pair2<File, DownloadResult> result, ImportFailedException importFailedException) {
		if (e == null && finalBook != null) {
			// The book is imported (ImportProgressTask.onImported): its path goes out with no error.
			sendFinishedBroadcast(context.getContext(), finalBook, null, null, DRMErrorType.NONE.errorId);
			markFinished(context.getContext());
			return;
		}

		if (e == null) {
			showErrorDialog(context);
			return;
		}

		DRMErrorType error = e.getError();
		onDrmError(error, context.getContext());
		markFinished(context.getContext());
	}

	@Override
	public String getBooksDirectory() {
		return downloadFolder;
	}

	@Override
	protected DrmProgressListener getDrmProvider() {
		// Remembers the current DRM operation and forwards its progress
		return (progress, currentStep, totalSteps) -> {
			progressOperation = progress.ordinal();
			publishProgress(new DownloadProgress((int) currentStep, (int) totalSteps));
		};
	}

	@Override
	public void onFinish(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.ixrovel.android.reader.api.FULFILLMENT_STARTING");
		context.sendBroadcast(intent);
	}
}
