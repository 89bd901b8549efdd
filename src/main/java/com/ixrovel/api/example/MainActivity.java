/*
 * Demonstrates the reader API from one activity. onClick maps each button id to a ReaderApi call:
 * open the library, open a sample EPUB or PDF (optionally at a location), activate or deactivate
 * DRM, or start the download service. Activation and deactivation results come back through
 * onActivityResult, keyed by request code: 0 for deactivate-all and 1 for activation as set in
 * ReaderApi. Before each download starts, a new FulfillmentDialogListener is registered as the
 * static callback of ProgressBroadCastReceiver. That listener shows its progress dialog as soon as
 * it is built. When a book path arrives, it opens the book through the activity's readerApi, which
 * onCreate must already have set.
 */
package com.ixrovel.api.example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DrmFulfillmentProgress;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.api.ActivationError;
import com.ixrovel.api.ActivationResult;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.api.FulfillmentCallback;
import com.ixrovel.api.ProgressBroadCastReceiver;
import com.ixrovel.api.ReaderApiService;
import com.ixrovel.api.internal.ReaderApi;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * to use the reader api; add this library into your applications and use the com.ixrovel.api.internal.ReaderApi class
 * as main entry point.
 */
@SuppressLint("Registered")
public class MainActivity extends AppCompatActivity {

	// ------ PATH & DOWNLOADED VALUES -----

	private static final String storageFolder = StorageUtils.getStorageRoot() + "/Ixrovel";
	private static final String epubPath = storageFolder + "/example.epub";
	private static final String pdfPath = storageFolder + "/example.pdf";

	// ------ ACTIVITY LIFECYCLE -----

	private ReaderApi readerApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Constructing ReaderApi also sets its static service class, so this must run before any
		// button is handled; the listener's onBookFilePath uses this field too.
		readerApi = new ReaderApi(ReaderApiService.class);

		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setTitle("Example activity");
		}
	}

	public void onClick(View view) {
        if (view.getId() == R.id.library) {
			ReaderApi.openSplashScreen(this);
		} else if (view.getId() == R.id.epub) {
			readerApi.openBook(this, FileFormat.EPUB2, epubPath);
		} else if (view.getId() == R.id.epub_location) {
			// The location is passed unchanged with the EPUB path, and ReaderApi forwards it into
			// the open-book intent.
			String location = "OPS/main17.xml#point(/1/4/2/2/4/6/1:0)";
			readerApi.openBookAtLocation(this, FileFormat.EPUB2, epubPath, location);
		} else if (view.getId() == R.id.pdf) {
			readerApi.openBook(this, FileFormat.PDF, pdfPath);
		} else if (view.getId() == R.id.pdf_location) {
			String location = "#pdfloc(2dbb,5)";
			readerApi.openBookAtLocation(this, FileFormat.PDF, pdfPath, location);
		} else if (view.getId() == R.id.drm_deactivation) {
			Intent deactivateIntent = ReaderApi.createDeactivateAllIntent(this, DRM.ADOBE);
			// Request code 0 is the value that onActivityResult reads as the deactivate-all
			// result.
			startActivityForResult(deactivateIntent, 0);
		} else if (view.getId() == R.id.drm_activation) {
			// ReaderApi starts the activation activity with request code 1, so the outcome arrives
			// in the case 1 branch of onActivityResult.
			readerApi.activateDevice(this, "demo.user@mail.example", "PASSWORD_PLACEHOLDER");
		} else if (view.getId() == R.id.drm_vendorid_activation) {
			readerApi.activateDeviceWithVendor(this, "vendor.user@mail.example", "PASSWORD_PLACEHOLDER", "ExampleVendor");
		} else if (view.getId() == R.id.fulfill_epub) {
			String downloadBookAddress = "http://contentserver.adobe.com/fulfillment/URLLink.acsm?action=free&ordersource=operator&resid=urn%3Auuid%3A8ad5d1d3-87db-4992-a4b6-cba142ab5d55";
			Intent downloadIntent = ReaderApi.createDownloadIntent(this, downloadBookAddress, storageFolder);
			// The callback is registered before startService so that it is in place before the
			// service can report anything; each click replaces it with a new listener, which also
			// shows a new progress dialog.
			ProgressBroadCastReceiver.setCallback(new FulfillmentDialogListener(MainActivity.this));
			startService(downloadIntent);
		} else if (view.getId() == R.id.download_pdf) {
			String downloadBookAddress = "http://contentserver.adobe.com/fulfillment/URLLink.acsm?action=free&ordersource=operator&resid=urn%3Auuid%3A8ad5d1d3-87db-4992-a4b6-cba142ab5d55";
			Intent downloadIntent = ReaderApi.createDownloadIntent(this, downloadBookAddress, storageFolder);
			ProgressBroadCastReceiver.setCallback(new FulfillmentDialogListener(MainActivity.this));
			startService(downloadIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MainActivity", "Request: " + requestCode + ", result: " + resultCode);

		String message;
		// Request 1 returns from inside its branch, so only codes 0 and 3 reach the final log
		// line; any other code goes to the superclass.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK)
				message = "Deactivation: OK";
			else
				message = "Deactivation: CANCEL";
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// On success the result intent is parsed into user and device names; on any other
				// result code the same intent is parsed as an error with title, code and message.
				ActivationResult activationResult = ActivationResult.fromIntent(data);
				Log.i("MainActivity", "Activation: OK for " + activationResult.userName + " - "
						+ activationResult.deviceName);
				Toast.makeText(this, "Activation OK for " + activationResult.userName, Toast.LENGTH_LONG).show();
				return;
			} else {
				ActivationError activationError = ActivationError.fromIntent(data);
				Log.i("MainActivity", "Activation: CANCEL");
				new AlertDialog.Builder(this).setTitle(activationError.title + ": " + activationError.code)
						.setMessage(activationError.message).show();
				return;
			}
		case 3:
			if (resultCode == RESULT_OK)
				message = "Deactivation account: OK";
			else
				message = "Deactivation account: CANCEL";
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		Log.i("MainActivity", message);
	}

	// ----------------------------------------------------------
	// CALLBACK

	final class FulfillmentDialogListener implements FulfillmentCallback {

		/**
		 * activity hosts the dialogs and toasts and starts the cancel intent; progressDialog is
		 * built once in the constructor and reused by every callback.
		 */
		private final Activity activity;
		private MaterialDialog progressDialog;

		private FulfillmentDialogListener(Activity activity) {
			this.activity = activity;

			// The dialog is set up for progress with a maximum of 100. A back press or touch
			// outside goes through CancelDialogListener and any button goes through onAny, so both
			// paths end in cancelDownloadService.
			progressDialog = DialogUtils.createProgressDialog(this.activity).content("CLIENT APP says: Downloading, please wait")
					.progress(false, 100).progressIndeterminateStyle(true).cancelable(true).cancelListener(new CancelDialogListener(this)).negativeText("CANCEL")
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onAny(MaterialDialog dialog) {
							FulfillmentDialogListener.this.cancelDownloadService();
						}
					}).build();
			progressDialog.show();
		}

		void cancelDownloadService() {
			Log.w("MainActivity",
					"WARNING : This will not cancel the fulfillment. It provides a way to stop blocking the User Interface.");
			// Sends the cancel-download action to DownloadBookService through the activity;
			// nothing here dismisses the dialog or clears the registered callback.
			activity.startService(ReaderApi.createCancelDownloadIntent(activity));
		}

		@Override
		public void onFulfillmentStarted() {
			progressDialog.setContent("CLIENT APP SAYS: Fulfillment...");
		}

		@Override
		public void onProgress(int currentStep, int totalSteps, DrmFulfillmentProgress drmFulfillmentProgress) {
			Object valeur = "notifyProgress: " + currentStep + "/" + totalSteps;
			// Value and maximum are both overwritten on every call, so a later operation with
			// another step count, e.g. 3 of 10 after 100 of 100, resets the bar.
			progressDialog.setProgress(currentStep);
			progressDialog.setMaxProgress(totalSteps);
		}

		@Override
		public void onBookFilePath(String bookFilePath) {
            Object valeur = "notifyBookFilePath: " + bookFilePath;
			Toast.makeText(activity, "Finished to download: " + bookFilePath, Toast.LENGTH_LONG).show();

			// The path is opened as FileFormat.EPUB2 through the enclosing activity's readerApi,
			// which ties this inner class to that activity instance.
			readerApi.openBook(MainActivity.this, FileFormat.EPUB2, bookFilePath);
		}

		@Override
		public void onDownloadSucceeded() {
			progressDialog.dismiss();
			Toast.makeText(activity, "Download finished", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDownloadCancelled() {
			progressDialog.dismiss();
			Toast.makeText(activity, "Download cancelled", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDownloadFailed(DRMErrorType drmErrorType, String title, String message) {
			// A NONE error type is ignored; any other shows an alert titled with the given title
			// followed by the error type in parentheses.
			if (drmErrorType != DRMErrorType.NONE)
				new AlertDialog.Builder(activity).setTitle(title + " (" + drmErrorType + ")").setMessage(message).show();
		}

		@Override
		public void onDownloadError() {
			new AlertDialog.Builder(activity).setTitle("Download error").setMessage("Error when downloading file")
					.show();
		}

		@Override
		public void showDownloadError(String downloadFrom, String errorTitle, String errorMessage) {
			new AlertDialog.Builder(activity).setTitle("Download error").setMessage(errorMessage).show();
		}

		@Override
		public void onDownloadStarted(String uri) {
            Object valeur = "downloadStarted: " + uri;

			// The dialog text shows the URI being downloaded until another callback replaces it.
			progressDialog.setContent("CLIENT APP says: Downloading " + uri);
		}

		@Override
		public void showProgressDialog() {
			progressDialog.show();
		}

		@Override
		public void onDownloadFinished() {
			progressDialog.dismiss();
			Toast.makeText(activity, "Download finished", Toast.LENGTH_LONG).show();
		}
	}
}
