/*
 * Entry point for client apps: each method builds an explicit intent for a library activity or
 * service, then either starts it or returns it to the caller. Activation runs through
 * ActivateDeviceActivity with request code 1, and deactivation uses the same activity with another
 * action. Books open through DownloadActivity, and downloads and cancels go to
 * DownloadBookService. The only shared state is the static service class, which the constructor
 * overwrites.
 */
package com.ixrovel.api.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hw.cookie.drm.DRM;
import com.ixrovel.android.library.activities.BookariSplashScreen;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.api.ActivateDeviceActivity;
import com.ixrovel.api.DownloadBookService;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.api.ReaderApiService;

import java.io.File;
import java.util.ArrayList;

public final class ReaderApi {

	/**
	 * Static and package-visible, so the most recent constructor call sets the class for the whole
	 * process, not per instance.
	 */
	static Class<? extends ReaderApiService> readerApiServiceClass = ReaderApiService.class;

	public ReaderApi(Class<? extends ReaderApiService> readerApiServiceClass) {
		ReaderApi.readerApiServiceClass = readerApiServiceClass;
	}

	public static Class<? extends ReaderApiService> getReaderApiServiceClass() {
		// Falls back to the base ReaderApiService if the field was set to null, e.g. by new
		// ReaderApi(null).
		if (readerApiServiceClass == null) {
			Log.w("ReaderApi", "readerApiServiceClass is null");
			return ReaderApiService.class;
		}
		return readerApiServiceClass;
	}

	public void activateDevice(Activity activity, String userName, String password) {
		// A null vendor is put into the intent as is.
		activateDeviceWithVendor(activity, userName, password, null);
	}

	public void activateDeviceWithVendor(Activity activity, String userName, String password, String vendor) {
		// The DRM type is fixed here; only its id travels in the intent.
		final DRM drmType = DRM.ADOBE;
        Object valeur = "----------------- activate drm " + userName +
                ", " + password + ", " +
                vendor + ", " +
                drmType;
		Intent deactivateDevice = new Intent(activity, ActivateDeviceActivity.class);
		deactivateDevice.setAction("ACTIVATE_DEVICE");
		deactivateDevice.putExtra("DRM_VENDOR_DISPLAY_NAME", vendor);
		deactivateDevice.putExtra("USERNAME", userName);
		deactivateDevice.putExtra("PASSWORD", password);
		deactivateDevice.putExtra("DRM_TYPE", drmType.id);
		// Request code 1 is the value that callers' onActivityResult must match, as MainActivity
		// does.
		activity.startActivityForResult(deactivateDevice, 1);
	}

	public static void openSplashScreen(Activity activity) {
		Intent intent = new Intent(activity, BookariSplashScreen.class);
		activity.startActivity(intent);
	}

	public final void openBook(Activity activity, FileFormat fileFormat, String filePath) {
        Object valeur = "----------------- open book: " + filePath;
		// openBook passes a null location and openBookAtLocation passes the caller's string; both
		// start the same kind of intent.
		activity.startActivity(createOpenBookIntent(activity, fileFormat, filePath, null));
	}

	public final void openBookAtLocation(Activity activity, FileFormat fileFormat,
			String filePath, String location) {
        Object valeur = "----------------- open book: " + filePath + " at " + location;
		activity.startActivity(createOpenBookIntent(activity, fileFormat, filePath, location));
	}

	public static Intent createDeactivateAllIntent(Context context, DRM drmType) {
		Intent deactivateAllIntent = new Intent(context, ActivateDeviceActivity.class);
		deactivateAllIntent.setAction("DEACTIVATE_ALL_ACTIVATIONS");
		deactivateAllIntent.putExtra("DRM_TYPE", drmType.id);
		return deactivateAllIntent;
	}

	private static Intent createOpenBookIntent(Context context, FileFormat fileFormat, String filePath, String location) {
		// The reader SDK comes from the file format, so the same path opened as EPUB2 or as PDF
		// targets a different reader.
		return DownloadActivity.createIntentWithSdk(context, new File(filePath), location, true, true,
				fileFormat.readerSDK);
	}

	public static Intent createDownloadIntent(Context context, String bookUrl, String folderForBooks) {
		Intent intent = new Intent(context, DownloadBookService.class);
		intent.setAction("DOWNLOAD_BOOK");
		intent.putExtra("DOWNLOAD_BOOK_FOLDER", folderForBooks);
		// A single address is sent as a one-element list under DOWNLOAD_BOOKS_URLS.
		ArrayList<String> urls = new ArrayList<>();
		urls.add(bookUrl);

		intent.putStringArrayListExtra("DOWNLOAD_BOOKS_URLS", urls);
		return intent;
	}

	public static Intent createCancelDownloadIntent (Context context) {
		Intent intent = new Intent(context, DownloadBookService.class);
		// Carries only the action; no extras identify which download to cancel.
		intent.setAction("CANCEL_DOWNLOAD_BOOOK_ACTION");
		return intent;
	}
}
