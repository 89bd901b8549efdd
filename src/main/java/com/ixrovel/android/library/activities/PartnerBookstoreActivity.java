/*
 * Hosts a partner's bookstore page in a web view and turns what the page offers into book
 * fulfillment requests. Books reach HttpFulfillmentTask by three routes: ACSM text that the page
 * pushes through a JavaScript bridge and that is saved to a file first, ACSM or LCPL links
 * reported by BookWebViewClient, and ordinary downloads whose file name and type come from the
 * response headers. A small intent-link client sees every navigation before the store client does.
 * The refresh button spins its icon while DownloaderLauncher fetches the partner's books, and a
 * "STOP" broadcast or pausing the activity stops the spin.
 */
package com.ixrovel.android.library.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.files.FileNameUtils;
import com.ixrovel.android.explorer.HttpFulfillmentTask;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.downloads.DownloadableBooksCallable;
import com.ixrovel.android.library.downloads.DownloaderLauncher;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.android.partners.Partner;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.webbrowser.BookWebViewClient;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;
import io.reactivex.Observable;

/**
 * L'activité correspondant à la couche graphique pour la librairie partenaire
 */
public class PartnerBookstoreActivity extends TabbedActivity implements BookWebViewClient.AcsmListener, BookWebViewClient.LcplListener {

	/**
	 * Interface JavaScript exposée à la page sous le nom "ACSMOUT".
	 */
	final class AcsmBridge {
		/**
		 * Names the saved file after the last path segment of the page's current URL, puts it
		 * under the app's files directory, and hands it to fulfillment as a file URI. Because
		 * goBack sits in finally, the page steps back on success, on a rejected name and on a
		 * write failure.
		 */
		@JavascriptInterface
		public final void downloadACSM(String data) {
			// The page calls in on its bridge thread; the web view is used on the UI thread only.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Posting the same call again means the whole method runs on the UI thread, where
				// webView.getUrl may be called.
				runOnUiThread(() -> downloadACSM(data));
				return;
			}
			Uri uri = Uri.parse(webView.getUrl());
			// The segment comes back decoded, so an encoded slash becomes a real one: a last
			// segment of "..%2Fshared_prefs%2Fa" yields "../shared_prefs/a".
			String packageName = uri.getLastPathSegment();
			File filesDir = getFilesDir();
			File fileTempPath = new File(filesDir, packageName);

			try {
				// Comparing canonical paths resolves any ".." parts, so a name like
				// "../shared_prefs/a" resolves outside filesDir and is rejected before anything is
				// written.
				if (!isInsideDirectory(filesDir, fileTempPath)) {
					Log.w("PartnerStoreActivity", "Invalid ACSM file name: " + packageName);
					return;
				}
				// An existing file with the same name is overwritten.
				org.apache.commons.io.FileUtils.writeStringToFile(fileTempPath, data);
				BookRequest bookRequest = BookRequest.create(Uri.fromFile(fileTempPath).toString(), Mimetypes.ACSM.mimetype);
				bookRequest.filename = packageName;
				new HttpFulfillmentTask(application, bookRequest).execute(PartnerBookstoreActivity.this);
			} catch (IOException e) {
				Log.e("PartnerStoreActivity", e.getMessage(), e);
				Log.w("PartnerStoreActivity", "Problem when copying the ACSM to filesystem: " + e.getMessage(), e);
			} finally {
				webView.goBack();
			}
		}

		private boolean isInsideDirectory(File directory, File file) throws IOException {
			String basePath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/files2/x" from matching a base
			// of "/data/files". A name that resolves to the directory itself also fails, since its
			// path lacks the separator.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}
	}

	/**
	 * WebViewClient for handling some common cases and enabling nice ACSM and LCPL
	 * fulfillment.
	 */
	private BookWebViewClient storeWebClient;

	/**
	 * Taken from the license manager and shared by the store client and DownloaderLauncher.
	 */
	private Partner partner;

	private ProgressBar progressBar;

    public PartnerBookstoreActivity() {
        super(MnoActivityType.WebStore);
    }

    /**
     * Last URL passed to openUrl, kept even when it could not load because the device was offline.
     */
    private String pendingUrl;
	String homeUrl;
	DownloadReceiverBinder stopReceiver;
	SafeStdWebView webView;

    /**
     * Works out a file name and then a MIME type, and starts fulfillment only when a type is
     * known.
     */
    public static final class StoreDownloadListener implements DownloadListener {

        private final MnoActivity activity;

        private final BookariApplication app;

        public StoreDownloadListener(MnoActivity activity, BookariApplication app) {
            this.activity = activity;
            this.app = app;
        }

        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            String filename = null;
            if (contentDisposition != null) {
                // For "attachment; filename=\"dir/Book.epub\"" the parameter value is
                // "dir/Book.epub", and getName then keeps only "Book.epub".
                NameValuePair filenameHeader = BasicHeaderValueParser.parseHeaderElement(contentDisposition, null)
                        .getParameterByName("filename");
                if (filenameHeader != null) {
                    filename = new File(filenameHeader.getValue()).getName();
                }
            }
            if (filename == null) {
                // Fallback for a missing header; a URL with no path segments gives null, and the
                // download is dropped.
                filename = Uri.parse(url).getLastPathSegment();
                if (filename == null) {
                    return;
                }
            }
            if (mimetype != null) {
                // When the type maps to a format, its extension is added to a name that lacks it.
                // When it maps to nothing, the name stays as it is and the type is still used.
                FileFormat format = FileNameUtils.fromMimetype(mimetype);
                if (format != null) {
                    String extension = format.getExtension();
                    if (!filename.endsWith(extension)) {
                        filename = filename + extension;
                    }
                }
            } else {
                DownloadService downloadService = app.librarySynchronizer;
                // Guesses the type from the name; if that fails, mimetype stays null and the check
                // below skips the request.
                mimetype = FileNameUtils.mimetypeFromFilename(filename);
            }
            if (mimetype != null) {
                BookRequest bookRequest = BookRequest.create(url, mimetype);
                bookRequest.filename = filename;
                // Sizes above Integer.MAX_VALUE are cut short by the int cast.
                bookRequest.contentLength = (int) contentLength;
                new HttpFulfillmentTask(app, bookRequest).execute(activity);
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        webView = (SafeStdWebView) findViewById(R.id.bookari_web);
		// Intent links (intent://...) are handled here; the store's client asks this one first.
		final WebViewClient intentClient = new WebViewClient() {

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any non-intent URL returns false, so the store client decides.
				if (url.startsWith("intent://")) {

					// "scheme=http" also matches "scheme=https", so both web schemes take this
					// branch.
					if (url.contains("scheme=http")) {
						String decoded = Uri.decode(url);
						Pattern intentPattern = Pattern.compile("intent://(.*?)#");
						Matcher matcher = intentPattern.matcher(decoded);

						if (matcher.find()) {
							String realUrl = (url.contains("scheme=https") ? "https://" : "http://") + matcher.group(1);
							view.loadUrl(realUrl);
							return true;
						}
					} else {
						Context context = PartnerBookstoreActivity.this;
						try {
							// Other schemes are sent out as Android intents. On a parse failure,
							// or after the not-found alert, the method still returns false, so the
							// store client gets the URL.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							context.startActivity(intent);
							return true;
						} catch (URISyntaxException e) {
							Log.e("PartnerStoreActivity", "URISyntaxException: " + url, e);
						} catch (ActivityNotFoundException e) {
							DialogBuilder.showAlert(PartnerBookstoreActivity.this, context.getString(R.string.activity_not_found_for_uri_title),
									context.getString(R.string.activity_not_found_for_uri_message, url), null);
						}
					}
				}
				
				return false;
			}

        };

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                ViewUtils.setVisible(progressBar, newProgress != 100);
            }

        });

        homeUrl = application.licenseManager.storeConfig.getHomeUrl();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Registered before the first openUrl call, so pages can call ACSMOUT.downloadACSM(text)
        // from the home page onward.
        webView.addJavascriptInterface(new AcsmBridge(), "ACSMOUT");
		partner = application.licenseManager.getPartner();
		storeWebClient = new BookWebViewClient(this, partner) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The store client only sees a URL when the intent client declines it.
				return intentClient.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
			}
		};
		// Both listeners are set before the client is attached and before the first load.
		storeWebClient.acsmListener = this;
		storeWebClient.lcplListener = this;
		webView.setWebViewClient(storeWebClient);

		// refresh button management
		View refreshItem = getToolbar().findViewById(R.id.refresh_btn);
		// The refresh button starts out hidden.
		ViewUtils.setVisible(refreshItem, false);

		webView.setDownloadListener(new StoreDownloadListener(this, application));
		openUrl(homeUrl);

		// the stopReceiver receives STOP signal when an ACSM/LCPL cannot be properly read or
		// downloaded, in which case the 'refresh' animation must be stopped
		stopReceiver = new DownloadReceiverBinder(this, new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				stopItemAnimation(R.id.refresh_btn);
			}
		}, new IntentFilter("STOP"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field lets the null checks in onPause skip a web view that has already been
		// destroyed.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

    @Override
    public final boolean onToolbarItemSelected(MenuItem item) {
    	int i = item.getItemId();
    	if (i == R.id.refresh_btn) {
			refreshBtnClicked();
			return true;
		} else if (i == R.id.home_btn) {
    		gotoStoreHome();
    		return true;
    	}
    	return super.onToolbarItemSelected(item);
	}

	public void gotoStoreHome() {
        openUrl(homeUrl);
	}

	public void refreshBtnClicked() {

		// play refresh animation
		View item = (View) getToolbar().findViewById(R.id.refresh_btn);
		if (item != null) {
			ImageView iv = (ImageView) item.findViewById(android.R.id.icon);
			// The check keeps a running spin from restarting, but each tap still starts a new
			// download below.
			if (iv.getAnimation() == null) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_rotation);
				anim.setRepeatCount(Animation.INFINITE);
				iv.startAnimation(anim);
				item.setEnabled(true);
			}
		}

		// download all potential ACSMs
		DownloaderLauncher downloaderLauncher = new DownloaderLauncher(partner, application.getReaderStore());
		// The book list is built on the io scheduler and launched on the main thread.
		// bindToLifecycle ties the subscription to this activity.
		Observable.defer(new DownloadableBooksCallable(downloaderLauncher)).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List>) books -> downloaderLauncher.launch(PartnerBookstoreActivity.this,
                        books));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 with RESULT_OK reloads the last requested URL, if there is one.
		if (requestCode == 0 && resultCode == RESULT_OK && StringUtils.isNotEmpty(pendingUrl)) {
			openUrl(pendingUrl);
		}
	}

	private void openUrl(String url) {
		// Recorded before the connectivity check, so the URL survives the offline dialog.
		pendingUrl = url;
        Log.i("PartnerStoreActivity", "Open url " + url);

		// When offline, nothing is loaded; the dialog's positive button opens system settings and
		// the negative one cancels the dialog.
		if (!NetworkUtils.INSTANCE.isConnected()) {
			AlertDialog.Builder builder = DialogBuilder.newBuilder(this);
			builder.setTitle(R.string.internet_connection_needed);
			builder.setMessage(R.string.no_internet_connexion);
			builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }

            });
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelDialog(dialog);
				}
			});
            DialogUtils.show(this, builder);
		} else {
			webView.loadUrl(url);
			// reloadDownloads runs after every load request, not only the first.
			storeWebClient.reloadDownloads();
		}
	}

    static final void cancelDialog(DialogInterface dialog) {
        dialog.cancel();
    }

	/**
	 * Stops the turning of a toolbar item's icon (the refresh button while the store's books download).
	 */
	private void stopItemAnimation(int itemId) {
		View item = getToolbar().findViewById(itemId);
		// Copes with a missing toolbar item or icon, so it is safe to call from onPause before any
		// spin has started.
		View icon = item != null ? item.findViewById(android.R.id.icon) : null;
		if (icon != null) {
			icon.clearAnimation();
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web history first and leaves the activity only when that history
		// is empty.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        runAfterApplicationInitialized(new OnResumeRunnable(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here and stopping the spin means no spin is left running while the
		// activity is in the background.
		stopReceiver.unregister();
		stopItemAnimation(R.id.refresh_btn);
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public final String getPageName() {
		return "PartnerBookstore";
	}

	@Override
	public void onAcsmClicked(String url) {
		BookRequest bookRequest = BookRequest.create(url, Mimetypes.ACSM.mimetype);
		// Every ACSM click uses the same fixed file name, so one request's file name is reused by
		// the next.
		bookRequest.filename = "temp.acsm";
		new HttpFulfillmentTask(application, bookRequest).execute(this);
	}

	@Override
	public void onLcplClicked(String url) {
		BookRequest bookRequest = BookRequest.create(url, Mimetypes.LCPL.mimetype);
		// As with ACSM, each LCPL request gets the same fixed name.
		bookRequest.filename = "temp.lcpl";
		new HttpFulfillmentTask(application, bookRequest).execute(this);
	}

    @Override
    public final int getToolbarMenuRes() {
        return R.menu.toolbar_bookstore;
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.bookstore_webview;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.bookstore_activity;
    }

    /** The store's own buttons (refresh, home) sit in the toolbar. */
    @Override
    public final int getToolbarContainerId() {
        return R.id.bookstore_toolbar;
    }

    @Override
    public final int getToolbarId() {
        return com.google.android.gms.R.id.toolbar;
    }

}
