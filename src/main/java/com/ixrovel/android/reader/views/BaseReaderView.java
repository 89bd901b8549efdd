/*
 * Abstract base for the reader screen's view layer. It wires the page view, touch dispatcher,
 * selection editor, side panels, popups, crop views and audio player to a ReaderPresenter, and
 * turns taps, swipes, pinches, keys and toolbar clicks into reader actions. onCreateReader builds
 * the views and locks touch. setupBook prepares the presenter and snapshots preferences.
 * openBookWithReader attaches every sub-view to the presenter's sub-presenters and then sets
 * bookReady, which gates onKeyDown, onReaderAction and onViewAction. loadBookFromIntent works out
 * on an IO thread whether the file is page based and reflowable, then hands off to
 * BookInfosConsumer; resume and pause pair the sync manager and battery receiver.
 */
package com.ixrovel.android.reader.views;

import android.speech.tts.TextToSpeech;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.model.BookDetails;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.adobe.AdobeDRM;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.hw.jpaper.util.PRectangle;
import com.hw.util.StringHelper;
import com.ixrovel.android.AppFeatures;
import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.PinchDirection;
import com.ixrovel.android.cloud.CloudLoginManager;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.exceptions.BookInfosMissingInIntentException;
import com.ixrovel.android.features.Features;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.model.NavigationState;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.library.model.ShareContent;
import com.ixrovel.android.library.model.TapZone;
import com.ixrovel.android.library.services.NotificationProvider;
import com.ixrovel.android.library.services.readerengines.DrmErrorMessages;
import com.ixrovel.android.library.ui.adapters.ThemeListAdapter;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.BookFileUpdater;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.library.util.MetadataReader;
import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.android.library.view.InputTextPopup;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.library.view.NoteViewDialog;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.library.view.reader.Panel;
import com.ixrovel.android.note.util.NoteExporterUtils;
import com.ixrovel.android.notes.activities.DrawNoteActivity;
import com.ixrovel.android.opds.activities.OpdsBookInfosUpdater;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.prefs.activities.EditReaderPreferences;
import com.ixrovel.android.prefs.activities.ManageDrmAccountsActivity;
import com.ixrovel.android.reader.AnnotationModeLabels;
import com.ixrovel.android.reader.BookOpenTracker;
import com.ixrovel.android.reader.NookKeys;
import com.ixrovel.android.reader.OpenError;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.activities.EmbeddedVideoPlayer;
import com.ixrovel.android.reader.activities.ImageOverlayActivity;
import com.ixrovel.android.reader.activities.PreferenceChangeTracker;
import com.ixrovel.android.reader.activities.WebPageView;
import com.ixrovel.android.reader.chrome.ReaderChrome;
import com.ixrovel.android.reader.dialogs.CssThemeDialog;

import com.ixrovel.android.reader.dialogs.DisplaySettingsPopup;
import com.ixrovel.android.reader.dialogs.ReaderSwitchListener;
import com.ixrovel.android.reader.dialogs.OrientationPickerHolder;
import com.ixrovel.android.reader.dialogs.PickerSelectRunnable;
import com.ixrovel.android.reader.dialogs.ReaderSwitchInfo;
import com.ixrovel.android.reader.dialogs.RunnableClickListener;
import com.ixrovel.android.reader.dialogs.DeleteOrLocateListener;
import com.ixrovel.android.reader.dialogs.RunnableCancelListener;
import com.ixrovel.android.reader.dialogs.OrientationClickListener;
import com.ixrovel.android.reader.dialogs.OrientationPrefs;
import com.ixrovel.android.reader.dialogs.ReaderSettings;
import com.ixrovel.android.reader.dialogs.ThemeDialogClickListener;
import com.ixrovel.android.reader.dialogs.ThemeDialogCancelListener;
import com.ixrovel.android.reader.errors.ReaderError;
import com.ixrovel.android.reader.model.MagnifierPortion;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.navigation.ReaderNavigator;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.presenters.model.TtsAction;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.android.reader.views.ReaderAnnotationsPanel.TabType;
import com.ixrovel.android.reader.views.audio.AudioPlayer;
import com.ixrovel.android.reader.views.audio.AudioPlayerView;
import com.ixrovel.android.reader.views.webpage.WebPageDisplay;
import com.ixrovel.android.store.AppComponents;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.android.utils.AlertDialogs;
import com.ixrovel.android.utils.ButtonEnablerWatcher;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.DrmDialogs;
import com.ixrovel.android.utils.NightMode;
import com.ixrovel.android.utils.ReaderSession;
import com.ixrovel.android.utils.RmsdkErrorMessages;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.intents.IntentUtils;
import com.ixrovel.android.utils.share.ShareHelper;
import com.ixrovel.api.ReaderApiService;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.store.PurchaseOrigin;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.config.Config;
import com.ixrovel.drm.lcp.LcpUpdater;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.LocaleUtils;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.StringUtils;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Subclasses supply the layout id, the plain centre-tap action, the action remapping and the
 * night-mode test. They may also override setupViews, shouldShowSearch, isPageNumberShown and the
 * empty gesture, screenshot and video hooks. Most interface methods are final here, so behaviour
 * shared by every reader variant cannot be replaced piecemeal.
 */
public abstract class BaseReaderView implements TouchDispatcher.TapListener, ReaderView {

    private static final String TAG = "BaseReaderView";

    /**
     * Static, so it outlives the view instance. onResumeReader hands it to the note popup's
     * callbacks as removed when it is marked deleted, or as updated otherwise. It is cleared only
     * when those callbacks exist, so it waits for a later resume if they are missing.
     */
    public static Annotation pendingAnnotation;

    /**
     * Static origin of the current book. loadBookFromIntent and openBookFromCommand write it, and
     * openBookFromCommand passes it on when it reopens another book. The home and library buttons
     * open the library only when it is Other, Library or null.
     */
    public static MnoActivityType bookOrigin;

    /**
     * Set by loadBookFromIntent: true for EPUB files. For other files it comes from the saved last
     * position's display settings and stays false when no such settings exist. Together with
     * nonEpub it picks fixed-page behaviour: fit popup, crop before TTS, striped background.
     */
    boolean reflowable;
    /**
     * Closes or leaves the reader. It is run on error-dialog cancels, failed opens, library
     * navigation and when another book is opened. It is set only through setDismissAction, so it
     * must be set before any of these paths run.
     */
    Runnable dismissAction;
    /**
     * Looked up lazily by ensureSlidingDrawer; the show, hide and margin methods all go through
     * this reference.
     */
    View slidingDrawer;
    private NotificationProvider notificationProvider;
    /**
     * Both navigation buttons are looked up and given the shared click listener the first time
     * updateNavigationButtons runs, not during onCreateReader.
     */
    private View previousButton;
    private View nextButton;

    /**
     * Stays null until getHighlightPanel first inflates its stub. hideHighlightPanel and the
     * back-key handler therefore check for null instead of forcing inflation.
     */
    private HighlightPanel highlightPanel;

    // Prevents re-entering the finishing sequence, which would also duplicate new annotations / bookmarks
    private boolean closing;

    /**
     * Set to the book's language just before the book infos refresh. On the next resume with the
     * book ready, it is compared with the book's current language once and then cleared.
     */
    private String pendingLocaleTag;
    private CloudLoginManager syncManager;
    private DowngradedSearchView searchPanel;
    /**
     * Work deferred by checkTtsData while the engine's voice check activity runs.
     * onActivityResultHandled runs and clears it only when request 0 returns a non-empty voice
     * list; otherwise it stays stored.
     */
    private Runnable pendingTtsCallback;
    private Button pageNumberButton;
    private OrientationPrefs orientationPicker;
    private ShareUsersDialog sharingController;
    private AudioPlayer audioPlayer;
    private AnnotationRenderer pageRenderer;

    /**
     * Dialog used to add / edit notes and highlights
     */
    private ReaderSettings noteEditor;

    /**
     * Replaced by a new popup on every display settings click and kept so that
     * dismissDisplaySettings and onConfigChanged can close the one currently shown.
     */
    private DisplaySettingsPopup displaySettingsPopup;
    /**
     * The three crop controllers are created in openBookWithReader and each tracks its own
     * cropEnabled flag, which the back-key handler checks in turn.
     */
    private CropViewController cropView;
    private CropViewController ttsCropView;
    private CropConfirmView reflowCropView;
    private ReaderNavigator annotationNavigator;
    private CoordinatorLayout mainContent;
    /**
     * True when the last openBookFromCommand intent carried a non-empty LOCATION extra;
     * hasLocation() reports it.
     */
    private boolean hasLocation;
    protected ReaderPresenter presenter;
    protected AnnotationPresenter noteController;
    protected PageView pageView;
    protected AnnotationView notePopup;
    /**
     * False during loading and after markBookNotReady. openBookWithReader sets it to true once the
     * presenter wiring is done. Key, reader-action and view-action handling ignore input while it
     * is false.
     */
    protected boolean bookReady;

    // Navigation
    protected ReaderAnnotationsPanel annotationsPanel;

    protected PageSeekBarController pageNavigationBar;
    protected SelectionEditorView selectionEditor;
    protected TouchDispatcher touchDispatcher;
    protected EmptySpaceView emptySpace;
    protected WebPageDisplay webPageView;
    protected FitPopup fitPopup;
    /**
     * Zero means no icon chosen yet; prepareMenu then falls back to the add-bookmark drawable and
     * stores it here.
     */
    protected int bookmarkIcon;
    protected EmbeddedVideoPlayer videoController;
    /**
     * Created in setupBook with a fresh snapshot of the reader preferences. onResumeReader
     * compares the snapshot with the current settings hash to decide on a resize and a chrome
     * refresh.
     */
    public PreferenceChangeTracker readerSettings;
    /**
     * True when the file name, lower-cased, does not end with "epub". isPageBased reports it, and
     * it enables fit, crop and striped-background handling.
     */
    boolean nonEpub;

    /**
     * Registered for battery broadcasts in onResumeReader and unregistered in onPauseReader, so it
     * is only live while the reader is in the foreground.
     */
    private final BroadcastReceiver batteryReceiver = new BatteryReceiver();

    /** Used to store the last key pressed to detect long presses */
    private int lastKeyCode = -1;

    protected final Context context;
    protected final SharedPreferences prefs;
    protected final LibraryComponent library;
    protected StringResolver resources;
    protected ReaderChrome readerHost;
    /**
     * The intent that launched the reader. loadBookFromIntent resolves the book from it, and
     * showOpenBookError reads its data path and LOCATION extra.
     */
    private final Intent launchIntent;
    protected final BookariApplication application;
    protected ReaderPreferenceManager preferences;

    /**
     * The presenter sees every click first; only a click it does not consume reaches onViewAction
     * with the view's id. The same instance is attached to every button this class wires.
     */
    protected final View.OnClickListener clickListener = view -> {
        if (presenter != null && presenter.onClick(view)) return;

        onViewAction(view.getId(), view);
    };

    /**
     * Only stores collaborators and the application singleton; no view exists until onCreateReader
     * runs and no presenter until setPresenter.
     */
    public BaseReaderView(Context context, SharedPreferences prefs, ReaderPreferenceManager preferences,
                          LibraryComponent library, StringResolver resources, ReaderChrome readerHost, Intent launchIntent) {
        this.context = context;
        this.prefs = prefs;
        this.library = library;
        this.resources = resources;
        this.readerHost = readerHost;
        this.launchIntent = launchIntent;
        this.application = BookariApplication.getInstance();
        this.preferences = preferences;
    }

    /**
     * The host activity is captured before the dialog opens. Both choices finish the reader; the
     * DRM-accounts choice first opens the DRM preferences screen from that captured activity.
     */
    @Override
    public final void showDrmError(DRMErrorType type) {
        Context ctx = readerHost.getActivity();
        DrmDialogs.show(readerHost.getNavigationClient(), BookariApplication.getInstance(), type,
                () -> {
                    ManageDrmAccountsActivity.gotoDRMPref(ctx);
                    readerHost.finishActivity();
                }, () -> readerHost.finishActivity()
        );
    }

    /**
     * Created on first use and then shared: onCreateReader gives the same renderer to the
     * annotation popup and to the selection editor.
     */
    public final AnnotationRenderer getPageRenderer() {
        if (null == pageRenderer) {
            pageRenderer = new AnnotationRenderer(readerHost.getContext());
        }
        return pageRenderer;
    }

    @Override
    public final TouchDispatcher getTouchDispatcher() {
        return touchDispatcher;
    }

    private CloudService getCloudService() {
        return library.getCloudService();
    }

    @Override
    public final int getViewWidth() {
        return pageView.getViewWidth();
    }

    @Override
    public final int getViewHeight() {
        return pageView.getViewHeight();
    }

    @Override
    public final int getColumnCount() {
        return pageView.getColumnCount();
    }

    /**
     * Integer division of the view width by the column count, for example 1200 / 2 = 600. A column
     * count of zero would throw ArithmeticException.
     */
    public final int getPageWidth() {
        return getViewWidth() / getColumnCount();
    }

    @Override
    public final boolean isPageBased() {
        return nonEpub;
    }

    @Override
    public final boolean isReflowable() {
        return reflowable;
    }

    /**
     * Every invalidation, forced or not, also posts a dismissal of the current text selection.
     */
    @Override
    public final void invalidatePages(boolean forced) {
        pageView.invalidatePages(forced);
        presenter.getSelectionPresenter().postDismiss();
    }

    /**
     * Always rebuilds without forcing, whatever the first argument, then moves to pageIndex and
     * posts a selection dismissal.
     */
    @Override
    public final void invalidatePagesAt(boolean ignored, int pageIndex) {
        pageView.invalidatePagesAndSetIndexTo(false, pageIndex);
        presenter.getSelectionPresenter().postDismiss();
    }

    @Override
    public final void addPageModel(Bookmark2 pageModel) {
        pageView.addPageModel(pageModel);
    }

    /**
     * The page view reacts first, then the CSS theme, page number colours and background are
     * reapplied for the new mode.
     */
    @Override
    public final void onNightModeChanged() {
        pageView.onNightModeChanged();
        applyCssTheme();
    }

    @Override
    public final void gotoPreviousPage() {
        pageView.gotoPreviousPage();
    }

    @Override
    public final void gotoNextPage() {
        pageView.gotoNextPage();
    }

    /**
     * Builds the share text from this one annotation and the current book, then opens the share
     * sheet on the presenter's activity.
     */
    @Override
    public final void shareAnnotation(Annotation annotation) {
        ShareContent share = NoteExporterUtils.buildSingleShare(context, annotation, presenter.bookInfos);
        ShareHelper.share(presenter.getActivity(), share);
    }

    /**
     * Does nothing without a presenter. The settings helper is created once and its utilities,
     * preferences and library model feed every new NoteViewDialog. Only a highlight with non-empty
     * text takes the delayed path: the definition panel is hidden, its web view blanked, the
     * dialog shown and the definition loaded 500 ms later. Notes and empty highlights show the
     * dialog right away.
     */
    @Override
    public final void showNoteDialog(Annotation annotation) {
        if (null == presenter) {
            return;
        }
        if (noteEditor == null) {
            noteEditor = new ReaderSettings(presenter.getActivityWrapper(), prefs, new LibraryListenerAdapter(this));
        }
        ReaderSettings editor = noteEditor;
        BookInfos book = presenter.bookInfos;
        NoteViewDialog dialog = new NoteViewDialog(editor.util, editor.prefs, editor.libraryModel);
        boolean loadDelayed = false;
        // Any highlight gets an explicit text, an empty string when it has none; non-highlight
        // annotations keep the dialog's default text.
        if (annotation.isHighlight()) {
            String text = ((Highlight) annotation).text;
            if (!StringHelper.isEmpty(text)) {
                dialog.setText(text);
                loadDelayed = true;
            } else {
                dialog.setText("");
            }
        }
        dialog.initViews();
        dialog.bindViews();
        dialog.book = book;
        dialog.annotation = annotation;
        if (loadDelayed) {
            if (dialog.definitionPanel != null) {
                ViewUtils.setGone(dialog.definitionPanel);
                dialog.webView.loadUrl("about:blank");
            }
            dialog.show();
            // Let the dialog be displayed before loading its content
            dialog.container.postDelayed(dialog::loadDefinition, 500L);
            return;
        }
        dialog.show();
    }

    /**
     * Null or empty text is ignored. The confirmation toast appears only when the clipboard
     * service exists, and any exception while copying is logged, not rethrown.
     */
    @Override
    public final void copyToClipboard(String text) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(text)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, resources.getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }
    }

    @Override
    public final void onStopReader() {
        pageView.hideLockView();
    }

    /**
     * Night mode overrides the requested colour with black, so callers can pass the day colour
     * unconditionally.
     */
    @Override
    public final void setPageBackgroundColor(int color) {
        pageView.setBackgroundColor(presenter.getThemePresenter().isNightMode() ? Color.BLACK : color);
    }

        /**
         * Shows the position as, for example, "12 / 340".
         */
        public final void updatePageNumber(int currentPage, int totalPage) {
        ViewUtils.setText(pageNumberButton, currentPage + " / " + totalPage);
    }

    @Override
    public final void markPageCacheDirty() {
        pageView.markCacheAsDirty();
    }

    @Override
    public final void onSaveInstance() {
        pageView.showLockView();
    }

    public final void dismissLockView() {
        pageView.hideLockView();
    }

    @Override
    public final void lockTouch() {
        touchDispatcher.setLocked(true);
    }

    @Override
    public final void lockTouchForTts() {
        touchDispatcher.lockForTTS();
    }

    @Override
    public final void unlockTouch() {
        touchDispatcher.setLocked(false);
    }

    /**
     * A URL equal to the book's bookstore download URL opens the in-app web page instead of an
     * external viewer. The comparison is null-safe, so a null URL matches a null download URL.
     */
    @Override
    public final void openUrl(String url) {
        if (org.apache.commons.lang.StringUtils.equals(url, presenter.bookInfos.downloadFromBookstoreUrl)) {
            showWebPage();
        } else {
            IntentUtils.openUrl(context, url);
        }
    }

    private void dismissSelection() {
        presenter.getSelectionPresenter().postDismiss();
    }

    @Override
    public final void showImage(String imagePath) {
        Intent intent = ImageOverlayActivity.createIntent(context, imagePath);
        context.startActivity(intent);
    }

    @Override
    public final void invalidateMenu() {
        readerHost.invalidateMenu();
    }

    /**
     * Synchronises only the app's own cloud service type, with the second argument set to true.
     */
    @Override
    public final void syncWithCloud() {
        syncManager.synchronize(Collections.singleton(SyncServiceType.BOOKARI_CLOUD), true);
    }

    @Override
    public final void showLockViewSafely() {
        if (null != pageView) {
            pageView.showLockView();
        }
    }

    @Override
    public final PageTile getCurrentTile() {
        return pageView.getCurrentTile();
    }

    @Override
    public final boolean isIntentPending() {
        return readerHost.isIntentPending();
    }

    /**
     * The closing flag makes any repeated call return at once. Touch, page and selection views are
     * finished first, the web page view only if it was created. Finally the reader API is told the
     * book closed, with the given annotation and the presenter's current location.
     */
    @Override
    public final void finishReader(Annotation annotation) {
        if (closing) return;
        closing = true;
        touchDispatcher.onFinish();
        pageView.onFinish();
        selectionEditor.onFinish();
        if (null != webPageView) {
            webPageView.finish();
        }
        ReaderApiService.notifyClosed(context, presenter.bookInfos, annotation, presenter.getCurrentLocation());
    }

    /**
     * Called once the engine has opened the book. It records the book and a new ReaderSession on
     * the application, wires every sub-view to the matching sub-presenter and applies the fit
     * mode. Only then does it set bookReady and invalidate pages. The crop controllers are built
     * and the view size is reported after that. It finally starts the audio player and may offer a
     * newer position saved by another reader engine.
     */
    @Override
    public void openBookWithReader(BookInfos book, BookReader reader) {
        readerHost.updateBook(book);
        // Input stays ignored while the wiring below runs; it is re-enabled at the bookReady =
        // true line further down.
        bookReady = false;
        application.readerSession = new ReaderSession(reader, book);
        // The session info has to come from the presenter before any sub-view starts reading the
        // new session.
        application.readerSession.sessionInfo = presenter.getSessionInfo();

        ReaderPresenter readerPresenter = presenter;
        PageSeekBarController seekBar = pageNavigationBar;
        seekBar.presenter = readerPresenter;
        seekBar.tocPresenter = readerPresenter.getNavigationPresenter();
        readerPresenter.setPageSeekBar(seekBar);
        // The seek bar, chapter title and progress text are shown only when the book has a table
        // of contents to navigate.
        ViewUtils.setVisible(seekBar.seekBar, seekBar.tocPresenter.hasNavigation());
        ViewUtils.setVisible(seekBar.titleView, seekBar.tocPresenter.hasNavigation());
        ViewUtils.setVisible(seekBar.progressText, seekBar.tocPresenter.hasNavigation());
        pageNavigationBar.setControlsEnabled(true);

        selectionEditor.setPresenter(presenter.getAnnotationPresenter());
        DowngradedSearchView search = searchPanel;
        (search.presenter = presenter.getSearchController()).view = search;
        ShareUsersDialog sharing = sharingController;
        (sharing.presenter = presenter.sharingPresenter).meLabel = sharing.context.getString(R.string.me);
        AnnotationView annotationView = notePopup;
        (annotationView.presenter = presenter.getAnnotationPresenter()).view = annotationView;

        // The annotations panel gets its DAOs, presenters and cloud services by direct field
        // assignment and then becomes the navigation presenter's listener, so TOC changes reach
        // it.
        ReaderAnnotationsPanel panel = annotationsPanel;
        LibraryComponent components = library;
        panel.readerView = this;
        panel.presenter = readerPresenter;
        panel.bookDao = components.getBookInfosLookup();
        panel.annotationDao = components.getAnnotationManager();
        panel.navigation = readerPresenter.getNavigationPresenter();
        panel.annotationPresenter = readerPresenter.getAnnotationPresenter();
        panel.sharingPresenter = readerPresenter.sharingPresenter;
        panel.cloudService = components.getCloudService();
        panel.sharingService = components.getCloudShareService();
        readerPresenter.setAnnotationsPanel(panel);
        readerPresenter.getNavigationPresenter().listener = panel;
        panel.iconColor = ViewUtils.getAttrColor(panel.context, R.attr.readerNotesPanelToolbarIcons);

        pageView.setPresenter(presenter);

        // The stored fit mode maps to the popup's enum; any other value falls back to the popup's
        // default fit. The fit is applied only when the popup is enabled, but its button is
        // refreshed in every case.
        FitPopup fit = fitPopup;
        DisplayOptions displayOptions = (fit.presenter = presenter).getSettings().displayOptions;
        FitMode fitMode = displayOptions.fitMode;
        switch (fitMode) {
            case FIT_BOTH:
                fit.fit = FitPopup.Fit.Both;
                break;
            case FIT_VERTICAL:
                fit.fit = FitPopup.Fit.Vertical;
                break;
            case FIT_HORIZONTAL:
                fit.fit = FitPopup.Fit.Horizontal;
                break;
            default:
                fit.selectDefaultFit();
                break;
        }
        if (fit.enabled) {
            fit.applyFit();
        }
        fit.updateButton();

        presenter.setEventListener(this);
        presenter.setDisplay(this);
        // The crop button stays visible only for page-based documents that are not in reflow mode.
        ReaderMenuHolder.setItemVisible(readerHost.getToolbar(), R.id.crop_btn,
                nonEpub && !presenter.reflowMode);
        updateSharingsVisibility();
        // bookReady turns true before the page invalidation and crop setup that follow.
        bookReady = true;
        readerHost.maybeShowRateMe(true);
        invalidatePages(false);

        NotificationProvider provider = notificationProvider;
        Log.i("NotificationProvider", "Notification.setIfNeeded");
        // With no book the reading notification is cancelled; otherwise it is shown only when the
        // notification preference is on, defaulting to off.
        if (book == null) {
            provider.cancel();
        } else if (provider.prefs.getBoolean(NotificationProvider.KEY_SHOW_NOTIFICATION, false)) {
            provider.show(book);
        }

        setPageBackgroundColor(presenter.getThemePresenter().getPageColor());
        // The TTS crop confirms by running the TTS data check and then replaying from the crop.
        // The reflow crop starts with an empty confirm action that showReflowCrop replaces.
        cropView = new CropToolbarView(this, presenter.getCropPresenter(),
                (ViewStub) findView(R.id.viewstub_crop_view));
        ttsCropView = new CropConfirmView(this, presenter.getCropPresenter(),
                (ViewStub) findView(R.id.viewstub_crop_view_for_tts), () -> checkTtsData(() -> {
            hideHighlightPanel();
            presenter.getTtsPresenter().setActive(true);
            presenter.getTtsPresenter().execute(TtsAction.REPLAY);
        }));
        reflowCropView = new CropConfirmView(this, presenter.getCropPresenter(),
                (ViewStub) findView(R.id.viewstub_crop_view_for_reflow), RunnableUtils.EMPTY);
        presenter.setViewSize(getViewWidth(), getViewHeight());
        audioPlayer.start(book, presenter.getTtsPresenter(), this);

        // Offer to go to the latest page read on another device
        if (Config.isCloudEnabled() && book.getFileFormat() == FileFormat.EPUB3) {
            // The checker looks up the most recent position saved by another reader engine for
            // this book.
            ReaderSwitchInfo checker = new ReaderSwitchInfo(context, library.getAnnotationManager(), presenter, book,
                    application, annotationNavigator);
            // Nothing to offer when no position was saved for the other engine.
            boolean after = checker.targetAnnotation != null && checker.targetAnnotation.getLastEdit().after(checker.date);
            // The switch is offered only when that position is newer than the checker's date, this
            // open did not request its own location, and the saved position has a location.
            // Accepting hands the choice to ReaderSwitchListener; declining just closes the
            // dialog.
            if (after && checker.presenter.openCommand.location == null && checker.targetAnnotation.location != null) {
                ActivityWrapper activity = readerHost.getNavigationClient();
                Map labels = AnnotationModeLabels.getLabels(checker.context);
                AlertDialog.Builder builder = AlertDialogs.builder(checker.context);
                builder.setTitle(R.string.reader_no_latest_page_title);
                builder.setMessage(checker.callback.getString(R.string.reader_no_latest_page_message,
                        labels.get(checker.targetAnnotation.getReaderSdk())));
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.reader_no_latest_page_btn_yes, new ReaderSwitchListener(checker));
                builder.setNegativeButton(R.string.reader_no_latest_page_btn_no, DialogCancelListener2.INSTANCE);
                DialogUtils.show(activity, builder);
            }
        }
        Log.i(TAG, "onBookOpened end");
    }

    /**
     * The sharings toolbar item follows whether group sync is enabled; without a presenter nothing
     * changes.
     */
    private void updateSharingsVisibility() {
        if (null != presenter) {
            boolean show = presenter.sharingPresenter.isGroupSyncEnabled();
            View sharings = readerHost.getToolbar().findViewById(R.id.sharings);
            ViewUtils.setVisible(sharings, show);
        }
    }

    /**
     * The edited title is saved through the annotation presenter only when it differs from the
     * current one; an unchanged title causes no update.
     */
    @Override
    public final void editAnnotationTitle(final Annotation remark) {
        AlertDialogs.showTextInput(
                getPresenter().getActivity(),
                R.string.edit_label,
                R.string.title_label,
                R.string.ok_label,
                remark.getTitle(),
                newTitle -> {
                    if (!newTitle.equals(remark.getTitle())) {

                        remark.setTitle(newTitle);
                        noteController.updateAnnotation(remark);
                    }
                }
        );
    }

    /**
     * Used when an annotation belongs to another reader engine. The engine's label is passed for
     * both placeholders of the message. "Yes" jumps there through JumpToAnnotationListener and
     * "No" just dismisses.
     */
    @Override
    public final void offerJumpToAnnotation(final Annotation annotation) {
        AlertDialog.Builder builder = AlertDialogs.builder(context);
        builder.setTitle(R.string.viewer_note_not_supported_title);
        Map autoMap = AnnotationModeLabels.getLabels(context);
        builder.setMessage(resources.getString(R.string.viewer_note_not_supported_message,
                autoMap.get(annotation.getReaderSdk()), autoMap.get(annotation.getReaderSdk())));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new JumpToAnnotationListener(this, annotation));

        builder.setNegativeButton(R.string.no, new DialogDismissListener(this));

        DialogUtils.show(readerHost.getNavigationClient(), builder);
    }

    /**
     * The current location goes onto the presenter's history before the navigator switches to the
     * annotation's reader SDK and location.
     */
    final void jumpToAnnotation(final Annotation annotation) {
        presenter.getHistory().push(presenter.getCurrentLocation());
        annotationNavigator.goTo(annotation.getReaderSdk(), annotation.location);
    }

    final void dismissDialog(DialogInterface dialogInterface) {
        DialogUtils.dismiss(readerHost.getNavigationClient(), dialogInterface);
    }

    @Override
    public final void runOnUi(Runnable run) {
        readerHost.runOnUiThread(run);
    }

    @Override
    public final void runDelayed(Runnable run, long delay) {
        readerHost.postDelayed(run, delay);
    }

    @Override
    public final void showConnectionErrorToast() {
        Toast.makeText(context, NetworkUtils.INSTANCE.isConnected() ? R.string.unknown_error : R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean isBookReady() {
        return bookReady;
    }

    /**
     * The positive choice opens the DRM accounts screen and then runs dismissAction; the other
     * choice runs dismissAction directly.
     */
    private void showDrmDialog(DRMErrorType type) {
        Runnable gotoDRMRunnable = () -> {
            context.startActivity(ManageDrmAccountsActivity.createIntent(context));
            RunnableUtils.run(dismissAction);
        };
        DrmDialogs.show(readerHost.getNavigationClient(), application, type, gotoDRMRunnable, dismissAction);
    }

    /**
     * Maps the error to a title and message and opens a login dialog. The credentials field starts
     * flagged as incorrect only for the invalid or required user-and-password errors. Entered
     * credentials go to presenter.activateWithCredentials for this book; cancelling runs
     * dismissAction. Touching outside cannot cancel it, and back-key handling is delegated to
     * BackKeyListener.
     */
    @Override
    public final void showErrorForBook(final RmsdkErrorType error, final BookInfos book) {
        Log.i(TAG, "Error : " + error);
        final String caption = RmsdkErrorMessages.getTitle(resources, error);
        final String messageStr = RmsdkErrorMessages.getMessage(resources, error);
        final boolean incorrect = error == RmsdkErrorType.ERROR_INVALID_USER_AND_PASSWORD
                || error == RmsdkErrorType.ERROR_REQ_USER_AND_PASSWORD;


        Dialog loginDialog = LoginDialogs.createSimpleLoginDialog(
                readerHost.getNavigationClient(),
                caption,
                messageStr,
                null,
                resources.getString(R.string.ok_label),
                resources.getString(R.string.cancel_label),
                incorrect,
                true,
                null,
                null,
                null,
                null, new LoginDialogs.LoginListenerAdapter() {
                    @Override
                    public final void onCredentialsEntered(String email, String password) {
                        presenter.activateWithCredentials(book, email, password);
                    }

                    @Override
                    public final void onCancel() {
                        RunnableUtils.run(dismissAction);
                    }
                }
        );
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * A synchronised book only gets an informational dialog with a single OK button. Any other
     * book goes through the DRM dialog, whose choices lead to the DRM accounts screen or to
     * dismissAction.
     */
    @Override
    public final void showDeviceNotActivatedDialog(BookInfos book) {
        if (book.isSynchronized()) {
            AlertDialog.Builder builder = AlertDialogs.builder(context);
            builder.setTitle(DrmErrorMessages.getDrmErrorMessage(resources, DRMErrorType.DEVICE_NOT_ACTIVATED))
                    .setMessage(R.string.device_not_activited_for_synched_book)
                    .setPositiveButton(R.string.ok_label, null);

            DialogUtils.show(readerHost.getNavigationClient(), builder);
        } else {
            showDrmDialog(DRMErrorType.DEVICE_NOT_ACTIVATED);
        }
    }

    @Override
    public final void showError(RmsdkErrorType errorCode) {
        showErrorWithDetails(errorCode, Collections.<String>emptyList());
    }

    @Override
    public final void showErrorWithDetails(RmsdkErrorType errorCode, List<String> details) {
        showErrorMessage(RmsdkErrorMessages.getTitle(resources, errorCode), errorCode, details);
    }

    /**
     * Every failure is first sent to crash reporting with title, error, details and, when a
     * presenter exists, book, DRM and reader context. The dialog text is the error's message
     * followed by one line per detail; message "M" with details ["a", "b"] gives "M\na\nb". A null
     * details list leaves the message alone.
     */
    @Override
    public final void showErrorMessage(String title, RmsdkErrorType errorCode, List<String> details) {
        Map<String, String> data = new HashMap<>();
        data.put("title", ContextHelper.describe(title));
        data.put("error", ContextHelper.describe(errorCode));
        data.put("errors", ContextHelper.describe(details));
        if (null != presenter) {
            data.put("bookInfos", ContextHelper.describe(presenter.bookInfos));
            if (presenter.bookInfos != null) {
                data.put("drmInfo", ContextHelper.describe(presenter.bookInfos.getDrmInfo()));
            }
            data.put("bookReader", ContextHelper.describe(presenter.getBookReader()));
        }
        CrashReports.report(new Exception("showOpenBookFailedDialog"), data);

        StringBuilder detailsBuffer = new StringBuilder(RmsdkErrorMessages.getMessage(resources, errorCode));
        if (null != details) {
            for (String detail : details) {
                detailsBuffer.append("\n");
                detailsBuffer.append(detail);
                Log.w("RMSDK Error", detail);
            }
        }
        AlertDialog.Builder builder = AlertDialogs.builder(context)
                .setTitle(title)
                .setMessage(detailsBuffer)
                .setPositiveButton(R.string.ok_label, new DialogClickListener(this))
                .setOnDismissListener(new DialogDismissListener2(this));

        DialogUtils.show(readerHost.getNavigationClient(), builder);
    }

    /**
     * Shows only the error's message with an OK button handled by DialogCancelListener.
     */
    @Override
    public final void showDialog(ReaderError errorDialog) {
        AlertDialog.Builder builder = AlertDialogs.builder(context)
                .setMessage(errorDialog.message)
                .setPositiveButton(R.string.ok_label, new DialogCancelListener(this));

        DialogUtils.show(readerHost.getNavigationClient(), builder);
    }

    /**
     * An activated device means the user account is the missing activation; otherwise the device
     * itself is reported as not activated.
     */
    @Override
    public final void showNotActivatedDialog() {
        showDrmDialog(AdobeDRM.isDeviceActivated() ? DRMErrorType.ERROR_USER_NOT_ACTIVATED : DRMErrorType.DEVICE_NOT_ACTIVATED);
    }

    @Override
    public final void showLockView() {
        showLockViewSafely();
    }

    @Override
    public final void hideLockView() {
        onStopReader();
    }

    /**
     * Next is shown while position is below the item count: with 3 items, position 2 shows it and
     * position 3 hides it. Both buttons hide when the state is disabled.
     */
    @Override
    public final void updateNavigationButtons(NavigationState state) {
        if (previousButton == null) {
            previousButton = findView(R.id.bookreader_previous);
            previousButton.setOnClickListener(clickListener);
        }

        if (nextButton == null) {
            nextButton = findView(R.id.bookreader_next);
            nextButton.setOnClickListener(clickListener);
        }

        ViewUtils.setVisible(previousButton, state.enabled && state.hasPrevious());
        ViewUtils.setVisible(nextButton, state.enabled && state.position < state.items.size());
    }

    /**
     * Inflates the reader menu, dropping bookmark when the presenter disables bookmarks. Every
     * icon is tinted with the action bar colour except a bookmark whose icon differs from the
     * default add drawable. Night and day items show alternately and neither when night mode is
     * forced. The toolbar settings item shows only when the menu has none. It always returns true.
     */
    @Override
    public boolean prepareMenu(Menu menu) {
        ReaderMenuHolder helper = new ReaderMenuHolder(this, presenter, getMenuInflater(), context);
        helper.inflater.inflate(R.menu.menu_reader, menu);
        if (helper.presenter != null && helper.presenter.isBookmarkDisabled()) {
            menu.removeItem(R.id.bookmark);
        }
        boolean hasWarnings = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int icon = helper.host.bookmarkIcon;
            if (icon == 0) {
                icon = R.drawable.bookmark_add;
            }
            helper.host.bookmarkIcon = icon;
            if (item.getItemId() == R.id.bookmark) {
                item.setIcon(icon);
            }
            if (item.getItemId() != R.id.bookmark || icon == R.drawable.bookmark_add) {
                ViewUtils.tint(item.getIcon(), ViewUtils.getAttrColor(helper.context, R.attr.actionBarMenuColor));
            }
        }
        ReaderMenuHolder.setItemVisible(menu, R.id.settings, true);
        BookInfos book = helper.host.getPresenter().bookInfos;
        ReaderMenuHolder.setItemVisible(menu, R.id.webpage, book != null && book.getFileFormat() == FileFormat.CAPTURE);
        MenuItem settingsItem = menu.findItem(R.id.settings);
        Toolbar toolbar = helper.host.readerHost.getToolbar();
        boolean nightActive = NightMode.isActive();
        boolean canToggleNight = !NightMode.isForced();
        ReaderMenuHolder.setItemVisible(toolbar, R.id.night_mode, canToggleNight && !nightActive);
        ReaderMenuHolder.setItemVisible(toolbar, R.id.day_mode, canToggleNight && nightActive);
        ReaderMenuHolder.setItemVisible(toolbar, R.id.settings, settingsItem == null);
        // The warning item is visible only when the current page has warnings and at least one
        // non-null warning text that does not start with "M_". Without a presenter or a current
        // page it is hidden.
        MenuItem warningItem = menu.findItem(R.id.warning_widget);
        if (warningItem != null) {
            if (helper.presenter != null) {
                Bookmark2 page = helper.presenter.getCurrentPage();
                if (page != null) {
                    if (page.hasWarnings()) {
                        List<String> errorTexts = page.errorTexts;
                        boolean found = false;
                        if (errorTexts != null) {
                            for (String text : errorTexts) {
                                if (text != null && !text.startsWith("M_")) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            hasWarnings = true;
                        }
                    }
                    warningItem.setVisible(hasWarnings);
                    return true;
                }
            }
            warningItem.setVisible(false);
        }
        return true;
    }

    @Override
    public PageView getPageView() {
        return pageView;
    }

    private void showThemeDialog() {
        showThemePicker(CssPreferenceManager.getInstance().getCurrentTheme());
    }

    /**
     * Closes the display settings popup first and shows nothing when themes are not editable. The
     * theme names are sorted; the current one is preselected, falling back to index 0 when
     * missing. For example {"Sepia", "Default", "Night"} becomes ["Default", "Night", "Sepia"],
     * where "Night" is index 1. Create, edit and apply share one click listener; cancelling is
     * handled with the CSS manager.
     */
    private void showThemePicker(String current) {
        dismissDisplaySettings();
        CssThemeDialog themeChooser = new CssThemeDialog(context, presenter.getThemePresenter());
        if (themeChooser.presenter.themesEditable) {
            CssPreferenceManager manager = CssPreferenceManager.getInstance();
            themeChooser.cssName = current;
            Set themes = manager.getThemes();
            ReaderPresenter readerPresenter = themeChooser.presenter.getPresenter();
            // With one reader SDK the forced-night theme is taken out of the choices.
            if (readerPresenter.engine != null && readerPresenter.engine.getReaderSdk() == ReaderSDK.READIUM) {
                themes.remove(CssPreferenceManager.THEME.FORCED_NIGHT.value);
            }
            List list = new ArrayList<>(themes);
            Collections.sort(list);
            int indexOf = list.indexOf(themeChooser.cssName);
            int selected = indexOf == -1 ? 0 : indexOf;
            AlertDialog.Builder builder = AlertDialogs.builder(themeChooser.context);
            builder.setTitle(themeChooser.context.getString(R.string.theme_select));
            builder.setSingleChoiceItems(new ThemeListAdapter(themeChooser.context, list,
                    R.layout.theme_list_item, themeChooser), selected, null);
            ThemeDialogClickListener buttonListener = new ThemeDialogClickListener(themeChooser);
            builder.setNegativeButton(R.string.theme_create_short, buttonListener);
            builder.setNeutralButton(themeChooser.context.getString(R.string.theme_edit), buttonListener);
            builder.setPositiveButton(themeChooser.context.getString(R.string.apply_label), buttonListener);
            builder.setOnCancelListener(new ThemeDialogCancelListener(themeChooser, manager));
            themeChooser.dialog = builder.create();
            DialogUtils.showDialog(themeChooser.presenter.getActivityHost(), themeChooser.dialog, false);
        }
    }

    /**
     * Always posts a selection dismissal; the popup is dismissed only if one was created and is
     * showing.
     */
    private void dismissDisplaySettings() {
        dismissSelection();
        if (null != displaySettingsPopup) {
            DisplaySettingsPopup settingsPopup = displaySettingsPopup;
            if (settingsPopup.popup != null) {
                settingsPopup.popup.dismiss();
            }
        }
    }

    /**
     * @param book BookInfo of the book to setup
     */
    final void setupBook(final BookInfos book) throws Exception {
        // Fitting applies only to page-based documents that are not reflowable. The default fit is
        // selected before the button refresh so it shows the right mode.
        FitPopup fit = fitPopup;
        fit.enabled = nonEpub && !reflowable;
        if (fit.enabled) {
            fit.selectDefaultFit();
        }
        fit.updateButton();
        if (fit.enabled) {
            fit.applyFit();
        }
        // Forced invalidation happens only for reflowable books.
        invalidatePages(reflowable);

        readerHost.openNavigationOnce();

        // The presenter must be prepared before the preference tracker takes its snapshot and
        // before the book is set; the touch dispatcher then gets the ready presenter.
        presenter.prepare();
        readerSettings = new PreferenceChangeTracker(preferences, presenter);
        readerSettings.saveSnapshot();
        noteController = presenter.getAnnotationPresenter();
        presenter.setBook(book);
        presenter.preferences = preferences;
        touchDispatcher.setBookReaderPresenter(presenter);

        notePopup.sharePresenter = presenter.sharingPresenter;

        applyCssTheme();
    }

    /**
     * A null tab opens the panel on whichever tab it last showed; otherwise the tab is selected by
     * the enum's name, provided the tab host exists.
     */
    private void openNavigation(TabType content) {
        Log.i(TAG, "openNavigation: " + content);
        invalidateMenu();
        updateEmptySpaceWeight(R.id.annotations_empty_space, R.id.annotations_parent);
        annotationsPanel.open();
        if (content != null) {
            ReaderAnnotationsPanel panel = annotationsPanel;
            if (panel.tabHost != null) {
                panel.tabHost.setCurrentTabByTag(content.name());
            }
        }
    }

    /**
     * Only on tablets. In landscape the spacer weight comes from the panel-width integer resource;
     * otherwise it copies the weight of the annotations parent. An undefined orientation is
     * derived from pixels, for example 1280 x 800 is landscape and 800 x 800 square.
     */
    protected final void updateEmptySpaceWeight(int resId, int parentId) {
        View annotationsEmptySpace = findView(R.id.annotations_empty_space);
        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) annotationsEmptySpace.getLayoutParams();
        if (DisplayUtils.isTablet()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                    if (widthPixels == heightPixels) {
                        orientation = Configuration.ORIENTATION_SQUARE;
                    } else if (widthPixels < heightPixels) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    } else {
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            }
            float weight;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                weight = context.getResources().getInteger(R.integer.readerWeightWidthPanel);
            } else {
                LinearLayout.LayoutParams pageParams = (LinearLayout.LayoutParams) findView(R.id.annotations_parent)
                        .getLayoutParams();
                weight = pageParams.weight;
            }
            spaceParams.weight = weight;
            annotationsEmptySpace.invalidate();
        }
    }

    /**
     * The highlight area stub is inflated once. While the panel is Disabled the touch dispatcher
     * goes back to its usual default state; in any other panel state the default touch state
     * becomes Selection.
     */
    private HighlightPanel getHighlightPanel() {
        if (null == highlightPanel) {
            final ViewStub content = (ViewStub) findView(R.id.highlight_area);
            highlightPanel = new HighlightPanel(this, content.inflate(), presenter.getSelectionPresenter());
            highlightPanel.stateListener = state -> {
                boolean allowSelection = state == Panel.State.Disabled;
                if (allowSelection) {
                    touchDispatcher.flushDefaultState();
                } else {
                    touchDispatcher.setDefaultState(TouchDispatcher.State.Selection);
                }
            };
        }
        return highlightPanel;
    }

    /**
     * All lookups go through the host, so they return views only after setLayout in
     * onCreateReader.
     */
    protected final View findView(int rid) {
        return readerHost.findViewById(rid);
    }

    /**
     * Any visible selection is dismissed before the note dialog opens.
     */
    private void showDictionary() {
        dismissSelection();
        Highlight highlight = presenter.getDictionaryHighlight();
        // With no highlight selected, the look-up starts empty on a note-only annotation, as in the notebook.
        showNoteDialog(highlight != null ? highlight : AnnotationFactory.create(AnnotationKind.NOTE_ONLY));
    }

    /**
     * Only on phones: the highlight panel and the annotations panel are closed; tablets keep them
     * open.
     */
    @Override
    public final void closePanelsOnPhone() {
        if (!DisplayUtils.isTablet()) {
            hideHighlightPanel();
            annotationsPanel.close();
        }
    }

    @Override
    public final void setPanelVisible(boolean visible) {
        if (visible) {
            getHighlightPanel().show();
        } else {
            hideHighlightPanel();
        }
    }

    /**
     * The toolbar is dismissed even when the highlight panel was never created.
     */
    public final void hideHighlightPanel() {
        if (null != highlightPanel) {
            highlightPanel.hide();
        }
        readerHost.dismissToolbar();
    }

    /**
     * The drawer and main content are looked up once. The callback is attached once, when main
     * content is first found. Sliding the audio bottom sheet sets the drawer's right margin to
     * minus its width times the slide offset. For width 200 an offset of 0.5 gives -100 and an
     * offset of -1 gives 200.
     */
    private void ensureSlidingDrawer() {
        if (slidingDrawer == null) {
            slidingDrawer = findView(R.id.toggle_sliding_drawer);
        }
        if (mainContent == null) {
            mainContent = (CoordinatorLayout) findView(R.id.main_content);
            final View audioPlayerView = mainContent.findViewById(R.id.audio_player);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(audioPlayerView);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public final void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    int margin = (int) (slidingDrawer.getWidth() * -slideOffset);
                    setSlidingDrawerRightMargin(margin);
                }
            });
        }
    }

    /**
     * The drawer reference is resolved before animating it.
     */
    @Override
    public final void hideSlidingDrawer() {
        ensureSlidingDrawer();
        // 86dp upward matches the drawer hide distance; showSlidingDrawer animates it back to 0.
        animateSlidingDrawer(-DisplayUtils.dpToPx(context, 86));
    }

    /**
     * Animates the drawer's vertical translation back to 0 after ensuring the reference.
     */
    @Override
    public final void showSlidingDrawer() {
        ensureSlidingDrawer();
        slidingDrawer.getHeight();
        animateSlidingDrawer(0);
    }

    /**
     * The params are reassigned so the layout change is applied to the drawer.
     */
    @Override
    public final void setSlidingDrawerRightMargin(int rightMargin) {
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) slidingDrawer.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        slidingDrawer.setLayoutParams(layoutParams);
    }

    /**
     * A 250 ms animation of translationY to the given absolute value, not an offset.
     */
    private void animateSlidingDrawer(int y) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slidingDrawer, "translationY", y);
        objectAnimator.setDuration(250L);
        objectAnimator.start();
    }

    /**
     * Safe to call before the panel exists; it does nothing then.
     */
    @Override
    public final void refreshAnnotationsPanel() {
        if (annotationsPanel != null) {
            annotationsPanel.refresh();
        }
    }

    private void toggleToolbar() {
        readerHost.toggleToolbar();
    }

    @Override
    public final void updateNavigationItems() {
        readerHost.updateItemsVisibility(presenter.bookInfos);
    }

    @Override
    public final PreferenceChangeTracker getPreferenceChangeTracker() {
        return readerSettings;
    }

    /**
     * This runs the note drawing result first, then any pending static annotation, then restores
     * view state, and finally re-registers the battery receiver. onPauseReader unregisters that
     * receiver again.
     */
    @Override
    public final void onResumeReader() {
        // Paired with syncManager.pause() in onPauseReader.
        syncManager.resume();

        // Handle the result of the note drawing screen
        AnnotationView annotationView = notePopup;
        // NOTE_ACTION 0 reports the popup's pending annotation as updated, 1 as removed, 2 as
        // added. A missing extra reads as -1 and only logs a warning. Nothing is dispatched
        // without callbacks.
        Intent i = DrawNoteActivity.getLastResult();
        if (null != i) {
            int action = i.getIntExtra("NOTE_ACTION", -1);
            if (annotationView.callbacks != null) {
                switch (action) {
                    case 0:
                        annotationView.callbacks.onAnnotationUpdated(annotationView.pendingAnnotation);
                        break;
                    case 1:
                        annotationView.callbacks.onAnnotationRemoved(annotationView.pendingAnnotation);
                        break;
                    case 2:
                        annotationView.callbacks.onAnnotationAdded(annotationView.pendingAnnotation);
                        break;
                    default:
                        Log.w("AnnotationActivityView", "Unknown note action " + action);
                        break;
                }
            }
        }

        Annotation note = pendingAnnotation;
        if (null != note && annotationView.callbacks != null) {
            if (note.isDeleted()) {
                annotationView.callbacks.onAnnotationRemoved(note);
            } else {
                annotationView.callbacks.onAnnotationUpdated(note);
            }
            pendingAnnotation = null;
        }

        ReaderPreferenceManager.getInstance();
        hideToolbar();

        // The host is refreshed with the presenter's book. The position-restored flag is reset
        // only when no new intent is pending.
        if (null != presenter && null != presenter.bookInfos) {
            readerHost.updateBook(presenter.bookInfos);
            if (!isIntentPending()) {
                ReaderPresenter readerPresenter = presenter;
                readerPresenter.positionRestored = false;
                Timber.e("TODO: check for new position...");
                readerPresenter.getThemePresenter();
            }
        }

        // Settings changed elsewhere trigger a size recomputation before the page view resumes.
        if (readerSettings != null && readerSettings.hasChanges()) {
            pageView.onSizeChanged();
        }

        pageView.onResume();

        // check if the book language has changed and so notify TTS
        if (bookReady) {
            if (pendingLocaleTag != null) {
                BookInfos book = presenter.bookInfos;
                if (!pendingLocaleTag.equals(LocaleUtils.ensureLanguage(book))) {
                    audioPlayer.setLocale(new Locale(LocaleUtils.ensureLanguage(book)));
                }
                pendingLocaleTag = null;
            }

            updateSharingsVisibility();

        }

        // The settings have changed when the hash saved in the snapshot differs from the current
        // settings hash; without a tracker nothing counts as changed.
        boolean settingsChanged;
        if (readerSettings != null) {
            PreferenceChangeTracker tracker = readerSettings;
            settingsChanged = tracker.savedValue != tracker.preferences.getSettingsHash();
        } else {
            settingsChanged = false;
        }
        readerHost.refreshChrome(settingsChanged);
        Toolbar menu = readerHost.getToolbar();
        AppFeatures.isEnabled();
        ReaderMenuHolder.setItemVisible(menu, R.id.open_navigation_panel, true);

        View drawer = findView(R.id.toggle_sliding_drawer);
        if (drawer != null) {
            AppFeatures.isEnabled();
            ViewUtils.setVisible(drawer, false);
        }
        ViewUtils.setVisible(pageNumberButton, isPageNumberShown());

        // Registered on every resume; onPauseReader's unregister keeps the registrations balanced.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        orientationPicker.applyOrientation();

        // Both theme flags are read into a pair and cleared before the picker opens, so a pending
        // theme dialog opens on a single resume only.
        if (null != presenter && null != presenter.getThemePresenter()) {
            ThemePresenter theme = presenter.getThemePresenter();
            Pair<Boolean, String> results = new Pair<>(theme.pendingThemeDialog, theme.pendingThemeName);
            theme.pendingThemeDialog = false;
            theme.pendingThemeName = null;
            if (results.first) {
                showThemePicker(results.second);
            }
        }
    }

    private void hideToolbar() {
        readerHost.hideToolbarOnUiThread();
    }

    /**
     * Decides the page number overlay's visibility on every resume; subclasses may override it.
     */
    protected boolean isPageNumberShown() {
        return ReaderPreferenceManager.BooleanPref.SHOW_PAGE_NUMBER.getValue(preferences.sharedPreferences);
    }

        /**
         * Takes a new snapshot, which moves the baseline onResumeReader compares the settings hash
         * against.
         */
        public final void refreshPreferences() {
        if (null != readerSettings) {
            readerSettings.saveSnapshot();
        }
    }

    /**
     * Undoes onResumeReader's receiver registration and sync resume.
     */
    @Override
    public final void onPauseReader() {
        DisplayUtils.safeUnregister(context, batteryReceiver);
        pageView.onPause();
        syncManager.pause();
    }

    @Override
    public final void onDestroyReader() {
        audioPlayer.shutdown();
    }

    @Override
    public final void updateBookmarks() {
        annotationsPanel.updateBookmarks();
    }

    /**
     * Request 0 is the TTS voice check started by checkTtsData. All four voice-data results are
     * accepted when the engine lists voices. They are parsed into locales, shared with the
     * metadata reader and audio player, and marked checked before the pending TTS work runs. An
     * empty list only shows a toast, and other results show "not available". Request 1 brings back
     * a picked file: a successful update of the book's file reloads from the intent; anything else
     * runs dismissAction.
     */
    @Override
    public final void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            switch (resultCode) {
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                    List<String> availableVoices = data.getStringArrayListExtra("availableVoices");
                    if (availableVoices != null && availableVoices.size() != 0) {
                        List<Locale> locales = new ArrayList<>();
                        for (String voiceString : availableVoices) {
                            // A voice can be "eng-USA" or "eng-USA-x-sfg" (variant is optional)
                            String[] parts = voiceString.split("-");
                            int numParts = parts.length;
                            // For example "eng-USA-x-sfg" gives Locale("eng", "USA", "x") and
                            // "eng" gives Locale("eng", "", "").
                            locales.add(new Locale(parts[0], numParts >= 2 ? parts[1] : "", numParts >= 3 ? parts[2] : ""));
                        }
                        MetadataReader.setAvailableVoices(locales);
                        audioPlayer.setLocales(locales);
                        presenter.getTtsPresenter().dataChecked = true;
                        RunnableUtils.run(pendingTtsCallback);
                        pendingTtsCallback = null;
                    } else {
                        Toast.makeText(context, resources.getString(R.string.tts_no_language), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    Toast.makeText(context, resources.getString(R.string.tts_not_available), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String selectedFile = data.getStringExtra("SELECTED_FILE");
                new StringBuilder("Picked a file : ").append(selectedFile);
                BookInfos book = library.getBookInfosLookup().findById(Integer.valueOf(presenter.openCommand.bookInfos.id));

                if (null != book && BookFileUpdater.update(data, book, library.getBookInfosLookup(), CoverCache.getInstance())) {
                    loadBookFromIntent();
                    return;
                }
            }
            RunnableUtils.run(dismissAction);
        }
    }

    /**
     * A BookInfosMissingInIntentException is only logged; the null book that follows takes the
     * open-error path. Reloads are not counted as new opens. The host shows the book before the
     * format probe runs.
     */
    @Override
    public final void loadBookFromIntent() {

        BookOpenCommand cmd = presenter.openCommand;
        try {
            cmd.resolveBook(launchIntent);
        } catch (BookInfosMissingInIntentException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
        final BookInfos book = cmd.bookInfos;
        bookOrigin = cmd.bookActivityOrigin;

        bookReady = false;
        if (null == book) {
            showOpenBookError();
            return;
        }

        if (!presenter.openCommand.reload) {
            BookOpenTracker.onBookOpened();
        }


        readerHost.showBook(book);

        // The deferred block runs on an IO thread, and its result is delivered on the main thread
        // while the activity is alive. "Novel.EPUB" gives nonEpub false and reflowable true.
        // "scan.pdf" gives nonEpub true, and reflowable is taken from the saved last position or
        // stays false without one.
        Observable.defer((Callable) ((Callable<ObservableSource>) () -> {
            nonEpub = !book.filename.toLowerCase().endsWith("epub");
            reflowable = !nonEpub;
            if (nonEpub) {
                final Annotation annotation = library.getAnnotationManager().getLastPosition(book, getReaderSdk());
                if (annotation != null && annotation.displaySettings != null) {
                    // With one reader SDK reflow is always off, and the saved display settings are
                    // changed to match.
                    if (getReaderSdk() == ReaderSDK.PDFIUM) {
                        annotation.displaySettings.reflow = false;
                    }
                    reflowable = annotation.displaySettings.reflow;
                }
            }
            return Observable.just(Boolean.valueOf(true));
        }))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleAndroid.bindActivity(readerHost.getActivity().lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .subscribe(new BookInfosConsumer(this, book));
    }

    @Override
    public final void startActivityForResult(Intent intent, int code) {
        readerHost.startActivityForResult(intent, code);
    }

    @Override
    public final boolean hasLocation() {
        return hasLocation;
    }

    @Override
    public final ReaderChrome getReaderChrome() {
        return readerHost;
    }

    @Override
    public final void setDismissAction(Runnable runnable) {
        dismissAction = runnable;
    }

    @Override
    public final void setNavigator(ReaderNavigator navigator) {
        annotationNavigator = navigator;
    }

    @Override
    public ReaderPresenter getPresenter() {
        return presenter;
    }

    @Override
    public final void setPresenter(ReaderPresenter p) {
        presenter = p;
    }

    /**
     * The origin is stored before anything else, even when the book turns out to be null.
     */
    @Override
    public final void openBookFromCommand(BookOpenCommand cmd) {
        final BookInfos book = cmd.bookInfos;
        Intent intent = cmd.intent;
        bookOrigin = cmd.bookActivityOrigin;

        final String location = intent.getStringExtra("LOCATION");
        // The hasLocation field stays true after this call and is what hasLocation() reports.
        hasLocation = org.apache.commons.lang.StringUtils.isNotEmpty(location);

        BookDetails details = null;
        if (presenter != null) {
            details = presenter.bookInfos;
        }
        // A different file, or no book yet in the presenter, closes this reader and opens the new
        // book through the normal opener, at the location if one is given. Opening the same file
        // keeps the current session and only jumps to the location.
        if (null == book) {
            showOpenBookError();
        } else if (null == details || !book.getFile().getAbsolutePath().equals(
                details.getFile().getAbsolutePath())) {
            RunnableUtils.run(dismissAction);
            BookIntentFactory.BookIntent next = BookIntentFactory.create(readerHost.getNavigationClient(), book, bookOrigin);
            if (hasLocation) {
                next.putExtra("LOCATION", location);
            }
            BookOpener.open(next);
        } else if (hasLocation) {
            // The location jump runs only for the same book, whose presenter is already set.
            presenter.goToLocation(location);
        }
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return readerHost.getMenuInflater();
    }

    @Override
    public final void setOrientation(int orientation) {
        readerHost.setOrientation(orientation);
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * A missing file opens the file-not-found dialog, which handles its own cancel, and returns
     * without running dismissAction. Other failures import the file through the download screen
     * when the launch intent's path exists on disk, passing the LOCATION extra, or show a toast.
     * dismissAction then closes the reader.
     */
    private void showOpenBookError() {
        final BookOpenCommand cmd = presenter.openCommand;
        Log.i(TAG, "Failed to open book: " + cmd.error);

        if (cmd.error == OpenError.FileNotFound) {
            showFileNotFoundDialog(cmd.bookInfos.id);
            return;
        } else {
            Uri data = launchIntent.getData();
            String path = (data != null) ? data.getPath() : null;
            String location = launchIntent.getStringExtra("LOCATION");
            if (path != null && org.apache.commons.lang.StringUtils.isNotEmpty(path) && new File(path).exists()) {
                context.startActivity(DownloadActivity.createIntent(context, new File(path), location, true));
            } else {
                Toast.makeText(context, R.string.opening_book_error_message, Toast.LENGTH_SHORT).show();
            }
        }
        RunnableUtils.run(dismissAction);
    }

    /**
     * dismissAction is captured at call time and run by cancel, back and the OK listener's
     * fallback. The missing-file option is shown only with cloud support and a book found by id,
     * yet it is checked either way. The OK choice is handled by DeleteOrLocateListener with the
     * lookup, cloud service and this view.
     */
    @Override
    public final void showFileNotFoundDialog(int bookId) {
        final ActivityWrapper readerActivity = readerHost.getNavigationClient();
        final Runnable onCancel = dismissAction;
        final BookInfosLookup bookInfosLookup = library.getBookInfosLookup();
        final CloudService cloudService = getCloudService();

        final Context cx = readerActivity.getContext();
        AlertDialog.Builder builder = AlertDialogs.builder(cx);
        builder.setTitle(R.string.error);
        View dialog = LayoutInflater.from(cx).inflate(R.layout.dialog_file_not_found, null);
        builder.setView(dialog);
        final BookInfos book = bookInfosLookup.findById(Integer.valueOf(bookId));
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radioGroup);

        ViewUtils.setVisible(group.findViewById(R.id.missingFile),
                Features.supportsCloud() && null != book);
        ((RadioButton) group.findViewById(R.id.missingFile)).setChecked(true);

        builder.setPositiveButton(R.string.ok_label,
                new DeleteOrLocateListener(group, book, bookInfosLookup, onCancel, cloudService, cx, this));
        builder.setNegativeButton(R.string.cancel_label, new RunnableClickListener(onCancel));
        builder.setOnCancelListener(new RunnableCancelListener(onCancel));

        DialogUtils.show(readerActivity, builder);
    }

    /**
     * The highlight panel is hidden first. With shouldShowSearch true the search tab of the
     * navigation panel opens; otherwise the downgraded search panel is shown.
     */
    private void openSearch() {
        hideHighlightPanel();
        if (shouldShowSearch()) {
            openNavigation(TabType.SEARCH);
        } else {
            searchPanel.showSearch();
        }
    }

    /**
     * Subclasses return false to use the downgraded search panel instead of the navigation panel's
     * search tab.
     */
    protected boolean shouldShowSearch() {
        return true;
    }

    /**
     * The host gets the chance to route a night-mode request to another reader; only when it
     * declines does the theme presenter toggle locally.
     */
    @Override
    public final void toggleNightMode() {
        if (!readerHost.handleExternalIntent(annotationNavigator.createNightModeRequest(getReaderSdk(), null))) {
            presenter.getThemePresenter().toggleNightMode();
        }
    }

    /**
     * After the book infos are updated, the selection and toolbar are dismissed. The book's
     * current language is stored for onResumeReader to compare, and the book is refreshed.
     */
    private void openBookInfosDialog() {
        final BookInfos infos = presenter.bookInfos;
        new OpdsBookInfosUpdater(infos,
                application.librarySynchronizer,
                () -> {
                    dismissSelection();
                    readerHost.dismissToolbar();
                    pendingLocaleTag = LocaleUtils.ensureLanguage(infos);
                    IntentUtils.refreshBook(context, infos);
                }).loadEntry(readerHost.getActivity());
    }

    /**
     * Without a presenter it logs with a stack trace and stops. Page-based, non-reflowable
     * documents get a striped background matching the day or night CSS theme.
     */
    private void applyCssTheme() {
        if (presenter == null) {
            Log.e(TAG, "bookReaderPresenter == null", new Exception());
            return;
        }

        applyPageNumberColors();
        if (nonEpub && !reflowable) {
            presenter.getThemePresenter();
            CssPreferenceManager.getInstance();
            final boolean isNight = CssPreferenceManager.isNightTheme();
            readerHost.setBackgroundResource(isNight ? R.drawable.stripes_dark : R.drawable.stripes);
        }
    }

    /**
     * Only EPUB readers with the overlay button are recoloured. Theme colours, or attribute
     * defaults when the theme leaves them null, are OR-ed with 0xff000000 to force full opacity:
     * 0x00336699 becomes 0xff336699.
     */
    @Override
    public final void applyPageNumberColors() {
        ThemePresenter theme = presenter.getThemePresenter();
        int color;
        if (!nonEpub && pageNumberButton != null) {
            Integer textColor = theme.getCurrentTheme().getTextColor();
            int defaultTextColor = ViewUtils.getAttrColor(context, R.attr.text_color);
            color = textColor != null ? textColor : defaultTextColor;
            pageNumberButton.setTextColor(color | 0xff000000);

            Integer backgroundColor = theme.getCurrentTheme().getBackgroundColor();
            int defaultBackgroundColor = ViewUtils.getAttrColor(context, R.attr.themeBg);
            color = backgroundColor != null ? backgroundColor : defaultBackgroundColor;
            pageNumberButton.setBackgroundColor(0xff000000 | color);
        }
    }

    /**
     * The page view, then the presenter, then the note popup get the tap, and the first that
     * handles it ends the chain. Once finishReader has started, no tap is handled.
     */
    @Override
    public final boolean handleTapAt(int x, int y) {
        Log.w(TAG, "onTouched: " + x + ", " + y);
        if (!closing) {
            if (pageView.handleTap(x, y)) {
                return true;
            }
            TouchInfo touchInfo = pageView.getTouchInfoAt(x, y);
            if (presenter.handleTouch(touchInfo)) {
                return true;
            }
            if (notePopup.handleTap(touchInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A visible toolbar swallows the tap. A centre tap on a non-e-ink device without a customised
     * centre action uses the subclass's getTapAction.
     */
    @Override
    public final boolean onTap(TapZone zone) {

        if (readerHost.dismissToolbar()) {
            // Only dismiss current menu
            return true;
        }
        ReaderAction tappedAction;
        if (zone == TapZone.CENTER && !DisplayUtils.isEinkDevice() && !preferences.isCenterTapCustomized()) {
            tappedAction = getTapAction();
        } else {
            // A side zone with no action borrows the centre's: a left tap bound to NONE with the
            // centre bound to SHOW_MENU shows the menu.
            ReaderAction zoneAction = preferences.getActionForZone(zone);
            // If this zone don't have an action, tap on the center
            tappedAction = zoneAction == ReaderAction.NONE && zone != TapZone.CENTER
                    ? preferences.getActionForZone(TapZone.CENTER) : zoneAction;
        }
        return onReaderAction(tappedAction);
    }

    /**
     * The gesture's configured action goes through the same readiness check and dispatch as taps.
     */
    @Override
    public boolean onSwipe(GestureDirection gestureDirection) {

        ReaderAction action = preferences.getActionForGesture(gestureDirection);
        return onReaderAction(action);
    }

    /**
     * The pinch action comes from the preference manager's static mapping, not from the instance
     * preferences.
     */
    @Override
    public final boolean onPinch(PinchDirection pinchDirection) {

        ReaderAction action = ReaderPreferenceManager.getPinchAction(pinchDirection);
        return onReaderAction(action);
    }

    /**
     * Volume keys are consumed here whenever a reader action is bound to them and no audio is
     * showing or playing. This keeps the system volume from changing as well. Other keys are
     * routed to onKeyDown only when no key is already pending from that path.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // A bound volume key returns true without acting, because onKeyDown already ran the
            // action; the key-up is consumed as well.
            if (canHandleVolumeKeys()) {
                ReaderAction action = preferences.getActionForKey(keyCode);
                if (action != ReaderAction.NONE) {
                    return true;
                }
            }
        } else if (lastKeyCode == -1) {
            onKeyDown(keyCode);
        }

        // Reset last keycode
        lastKeyCode = -1;

        return false;
    }

    /**
     * Volume keys only turn pages while the audio player is neither visible nor speaking;
     * otherwise they keep controlling volume.
     */
    public boolean canHandleVolumeKeys() {
        return !audioPlayer.isVisible() && !audioPlayer.isSpeaking();
    }

    /**
     * The key code is recorded before the readiness check, so onKeyUp sees a key as handled here
     * even while the book is still loading. onKeyUp resets it to -1 after every event.
     */
    @Override
    public final boolean onKeyDown(int keyCode) {

        lastKeyCode = keyCode;

        if (!bookReady) {
            // Do nothing if the book is not already loaded
            return false;
        }

        // Back closes the first active element in this order: video, toolbar, selection, highlight
        // panel, audio panel, page crop, TTS crop, reflow crop, search panel, annotations panel.
        // It returns false when none is active, leaving back to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoController != null && videoController.playing) {
                videoController.stopVideo();
                return true;
            }
            if (readerHost.isToolbarShown()) {
                // Use back key to hide menu
                toggleToolbar();
                return true;
            } else if (selectionEditor.isSelectionVisible()) {
                dismissSelection();
                return true;
            } else if (null != highlightPanel && highlightPanel.state.isActive()) {
                highlightPanel.hide();
                return true;
            } else if (audioPlayer.isVisible()) {
                audioPlayer.hidePanel();
                return true;
            } else if (cropView.cropEnabled) {
                cropView.hide();
                return true;
            } else if (ttsCropView.cropEnabled) {
                ttsCropView.hide();
                return true;
            } else if (reflowCropView.cropEnabled) {
                reflowCropView.hide();
                return true;
            } else {
                LazyPanelView panelController = searchPanel;
                if (panelController.panel != null && panelController.panel.state.isActive()) {
                    searchPanel.hidePanel();
                    return true;
                }
                if (annotationsPanel.isOpen()) {
                    annotationsPanel.close();
                    return true;
                }
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu always toggles the navigation drawer and is consumed.
            readerHost.toggleNavigationDrawer();
            return true;
        } else {
            // Other keys go through the device key mapping before the action lookup. Volume keys
            // act only when canHandleVolumeKeys allows it, and unbound keys return false.
            ReaderAction action = preferences.getActionForKey(NookKeys.findKeyEventByNookKey(keyCode));
            if (action != ReaderAction.NONE) {
                if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                    onReaderAction(action);
                    return true;
                } else if (canHandleVolumeKeys()) {
                    onReaderAction(action);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The subclass's resolveAction remaps the action first. Page turns, font changes and the menu
     * toggle return true. Actions that open a dialog, panel or mode return false. The navigation
     * actions choose a tab and fall through to openNavigation. SHOW_TOC without a table of
     * contents opens nothing.
     */
    @Override
    public final boolean onReaderAction(ReaderAction action) {

        if (!bookReady) {
            return false;
        }
        action = resolveAction(action);

        TabType content;
        switch (action) {
            case NONE:
                return false;
            case PREVIOUS_PAGE:
                pageView.gotoPreviousPage();
                return true;
            case NEXT_PAGE:
                pageView.gotoNextPage();
                return true;
            case SHOW_MENU:
                toggleToolbar();
                return true;
            case FONT_INC:
                presenter.increaseFontSize();
                return true;
            case FONT_DEC:
                presenter.decreaseFontSize();
                return true;
            case SELECT_THEME:
                showThemeDialog();
                return false;
            case SHOW_TOC:
                if (!presenter.getNavigationPresenter().hasNavigation()) {
                    return false;
                }
                content = TabType.TOC;
                break;
            case SHOW_NAVIGATION:
                content = null;
                break;
            case SHOW_BOOKMARKS:
                content = TabType.BOOKMARK;
                break;
            case SHOW_NOTES:
                content = TabType.NOTE;
                break;
            case SHOW_HIGHLIGHTS:
                content = TabType.HIGHLIGHT;
                break;
            case SHOW_BOOK_INFOS:
                openBookInfosDialog();
                return false;
            case HIGHLIGHT_MODE:
                hideHighlightPanel();
                getHighlightPanel().show();
                return false;
            case TTS:
                startTts();
                return false;
            case SEARCH:
                openSearch();
                return false;
            case DICTIONARY:
                showDictionary();
                return false;
            case ADD_TEXT_NOTE:
                presenter.getAnnotationPresenter().addTextAnnotation();
                return false;
            case TOGGLE_NIGHT_MODE:
                toggleNightMode();
                return false;
            default:
                Log.w(TAG, "Unhandled action " + action);
                return false;
        }

        openNavigation(content);

        return false;
    }

    /**
     * Nothing is handled without a presenter or before the book is ready. Each known view id runs
     * its action and returns true; unknown ids return false.
     */
    @Override
    public boolean onViewAction(int viewId, View anchorView) {
        if (presenter == null || !bookReady) {
            return false;
        }

        if (viewId == R.id.bookreader_pagenumber || viewId == R.id.bookreader_pagenumber_overlay) {
            // The go-to-page popup is prefilled with the one-based page, index 4 showing "5", with
            // the caret at the end. Its positive button is enabled only while the trimmed text is
            // non-empty, and the watcher keeps it in step as the user types.
            OrientationPickerHolder goToPage = new OrientationPickerHolder(context, presenter);
            goToPage.pickerView = new InputTextPopup(goToPage.presenter.getActivityWrapper(),
                    goToPage.context.getString(R.string.page_number_label),
                    goToPage.context.getString(R.string.go_to_page), true,
                    new PickerSelectRunnable(goToPage));
            InputTextPopup input = goToPage.pickerView;
            String page = StringUtils.orDefault(Integer.toString(goToPage.presenter.getCurrentPageIndex() + 1), "");
            input.numericInput.setText(page);
            input.numericInput.setSelection(page.length());
            InputTextPopup shown = goToPage.pickerView;
            DialogUtils.showDialog(shown.host, shown.dialog, false);
            Button button = shown.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setEnabled(shown.numericInput.getText().toString().trim().length() > 0);
            shown.numericInput.addTextChangedListener(new ButtonEnablerWatcher(button));
            return true;
        } else if (viewId == R.id.bookreader_smaller_font_btn_epub ||
                viewId == R.id.bookreader_smaller_font_btn) {
            presenter.decreaseFontSize();
            return true;
        } else if (viewId == R.id.bookreader_larger_font_btn_epub ||
                viewId == R.id.bookreader_larger_font_btn) {
            presenter.increaseFontSize();
            return true;
        } else if (viewId == R.id.screen_orientation_epub || viewId == R.id.screen_orientation_pdf) {
            // The orientation list preselects the current orientation, and the click listener gets
            // that value to compare against.
            dismissDisplaySettings();
            OrientationPrefs picker = orientationPicker;
            int current = picker.getOrientation();
            String[] orientations = picker.context.getResources().getStringArray(R.array.screen_orientation);
            AlertDialog.Builder builder = AlertDialogs.builder(picker.context);
            builder.setTitle(R.string.screen_orientation_label);
            builder.setCancelable(true);
            builder.setSingleChoiceItems(orientations, current, new OrientationClickListener(picker, current));
            DialogUtils.show(picker.util, builder);
            return true;
        } else if (viewId == R.id.videoView) {
            videoController.toggleController();
            return true;
        } else if (viewId == R.id.next_page || viewId == R.id.next_page_bis) {
            pageView.gotoNextPage();
            return true;
        } else if (viewId == R.id.previous_page || viewId == R.id.previous_page_bis) {
            pageView.gotoPreviousPage();
            return true;
        } else if (viewId == R.id.nextChapterBtn) {
            presenter.nextChapter();
            return true;
        } else if (viewId == R.id.previousChapterBtn) {
            presenter.previousChapter();
            return true;
        } else if (viewId == R.id.search_btn) {
            openSearch();
            return true;
        } else if (viewId == R.id.crop_btn) {
            hideHighlightPanel();
            cropView.show();
            return true;
        } else if (viewId == R.id.display_settings_btn) {
            dismissSelection();
            // A new popup is built on each click from the presenter's fixed-layout flag, reflow
            // mode and display options.
            displaySettingsPopup = new DisplaySettingsPopup(context, this, presenter, nonEpub);
            DisplaySettingsPopup settingsPopup = displaySettingsPopup;
            settingsPopup.fixedLayout = presenter.fixedLayout;
            settingsPopup.reflowMode = presenter.reflowMode;
            settingsPopup.displaySettings = presenter.getSettings().displayOptions;
            settingsPopup.showDisplaySettingsPopup(anchorView);
            return true;

        } else if (viewId == R.id.highlight_btn) {
            hideHighlightPanel();
            getHighlightPanel().show();
            return true;

        } else if (viewId == R.id.highlight_color_picker) {
            dismissSelection();

            int color = presenter.getSelectionPresenter().getCurrentColor();

            new HighlightColorPicker(readerHost.getNavigationClient(), color, readerHost.getContentLayout(),
                    new HighlightColorListener(presenter.getSelectionPresenter())).show();
            return true;

        } else if (viewId == R.id.add_note_btn) {
            notePopup.showNotePopup(anchorView);
            return true;
        } else if (viewId == R.id.add_text_annotation_btn) {
            presenter.getAnnotationPresenter().addTextAnnotation();
            return true;

        } else if (viewId == R.id.open_navigation_panel) {
            openNavigation((TabType) null);
            return true;
        } else if (viewId == R.id.toc) {
            openNavigation(TabType.TOC);
            return true;
        } else if (viewId == R.id.pageList) {
            openNavigation(TabType.PAGE_LIST);
            return true;
        } else if (viewId == R.id.listOfFigures) {
            openNavigation(TabType.LIST_OF_FIGURES);
            return true;
        } else if (viewId == R.id.listOfIllustrations) {
            openNavigation(TabType.LIST_OF_ILLUSTRATIONS);
            return true;
        } else if (viewId == R.id.listOfTables) {
            openNavigation(TabType.LIST_OF_TABLES);
            return true;
        } else if (viewId == R.id.highlights) {
            openNavigation(TabType.HIGHLIGHT);
            return true;
        } else if (viewId == R.id.bookmarks) {
            openNavigation(TabType.BOOKMARK);
            return true;
        } else if (viewId == R.id.notes) {
            openNavigation(TabType.NOTE);
            return true;
        } else if (viewId == R.id.search_tab) {
            openNavigation(TabType.SEARCH);
            return true;
        } else if (viewId == R.id.sharings) {
            sharingController.showSharingUsers();
            return true;

        } else if (viewId == R.id.bookinfos_btn) {
            openBookInfosDialog();
            return true;
        } else if (viewId == R.id.buy_full_version_item) {
            String userEmail = getCloudService().getAccount().getUserEmail();
            ActivityUtils.open(AppComponents.buildPurchase(PurchaseOrigin.APP_NAV_PANEL_BUY, userEmail), context);
            return true;
        } else if (viewId == R.id.update_version_item) {
            // Returns true whether or not an LCP licence and status exist; the update page opens
            // only when both are present.
            ReaderPresenter readerPresenter = presenter;
            if (readerPresenter.lcpLicense != null && readerPresenter.lcpStatus != null) {
                LcpUpdater.open(readerPresenter.getActivity(), readerPresenter.lcpStatus.link);
                return true;
            }
            return true;
        } else if (viewId == R.id.deactivate_item) {
            presenter.deactivate(readerHost.getActivity());
            return true;

        } else if (viewId == R.id.toolbar_dico_search_btn) {
            showDictionary();
            return true;

        } else if (viewId == R.id.audio_btn) {
            startTts();
            return true;

        } else if (viewId == R.id.toolbar_theme) {
            showThemeDialog();
            return true;

        } else if (viewId == R.id.toolbar_fit) {
            fitPopup.onFitClicked(anchorView);
            return true;

        } else if (viewId == R.id.settings) {
            final Intent intent = new Intent(context, EditReaderPreferences.class);
            intent.putExtra("SHOW_GLOBAL_SETTINGS", true);
            context.startActivity(intent);
            return true;

        } else if (viewId == R.id.warning_widget) {
            showWarnings();
            return true;

        } else if (viewId == R.id.webpage) {
            showWebPage();
            return true;

        } else if (viewId == android.R.id.home
                || viewId == R.id.library || viewId == R.id.library_recenter) {
            // The library opens only when the book came from elsewhere, the library or an unknown
            // origin; in every case dismissAction then closes the reader.
            dismissSelection();

            if (ContextHelper.isOneOf(bookOrigin,
                    new MnoActivityType[]{MnoActivityType.Other, MnoActivityType.Library, null})) {
                readerHost.openLibrary();
            }

            RunnableUtils.run(dismissAction);
            return true;

        } else if (viewId == R.id.night_mode || viewId == R.id.day_mode) {
            // The menu is invalidated so the night and day items swap.
            toggleNightMode();
            invalidateMenu();
            return true;

        } else if (viewId == R.id.toggle_sliding_drawer) {
            openNavigation((TabType) null);

            return true;
        } else if (viewId == R.id.close_sliding_drawer) {
            annotationsPanel.close();
            return true;
        } else if (viewId == R.id.bookmark) {
            // Toggles the bookmark on the presenter's current page.
            Bookmark2 bookmark = presenter.getCurrentPage();
            presenter.getAnnotationPresenter().toggleBookmark(bookmark);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The pending showcase is shown only when the layout contains the bookmark showcase
     * placeholder.
     */
    @Override
    public final void onPageChanged() {
        if (null != findView(R.id.bookmark_placeholder_for_showcase)) {
            MnoActivity.showPendingShowcase();
        }
    }

    /**
     * Pages without warnings show nothing. Each entry in errors is paired with the errorTexts
     * entry at the same index, so both lists must have the same length. A real error code gives
     * its localized message. NONE or UNKNOWN falls back to the text unless it is null or starts
     * with "M_". Errors [X, NONE] with texts [null, "bad font"] give [message of X, "bad font"].
     */
    private void showWarnings() {
        final Bookmark2 bookmark = presenter.getCurrentPage();

        if (null == bookmark || !bookmark.hasWarnings()) {
            // Don't show the alert dialog if there are no warnings
            return;
        }
        // Compute messages
        List<String> errorsMessages = new ArrayList<>();
        List<RmsdkErrorType> errors = bookmark.errors;
        List<String> errorTexts = bookmark.errorTexts;

        for (int i = 0; i < errors.size(); i++) {
            final RmsdkErrorType error = errors.get(i);
            if (error != RmsdkErrorType.ERROR_NONE && error != RmsdkErrorType.ERROR_UNKNOWN) {
                errorsMessages.add(RmsdkErrorMessages.getMessage(application, errors.get(i)));
            } else {
                String errorText = errorTexts.get(i);
                if (null != errorText && !errorText.startsWith("M_")) {
                    errorsMessages.add(errorText);
                }
            }
        }

        // Build dialog
        AlertDialog.Builder builder = AlertDialogs.listBuilder(context, resources.getString(R.string.warning),
                resources.getString(R.string.document_warning_message), "", errorsMessages);

        // Add buttons
        builder.setPositiveButton(R.string.share_label, new ListActionClickListener(this, bookmark, errorsMessages));

        // Share passes the page and messages to shareWarnings; close goes through
        // DialogCancelListener3.
        builder.setNegativeButton(R.string.close_label, new DialogCancelListener3(this));

        DialogUtils.show(readerHost.getNavigationClient(), builder);
    }

    /**
     * The body starts with the templated file name, title and progress, then a blank line and one
     * line per message. Null and "M_" messages are skipped again. The subject repeats the title
     * and progress.
     */
    final void shareWarnings(final Bookmark2 bookmark, List errorsMessages) {
        BookInfos book = presenter.bookInfos;
        final String percentage = "" + bookmark.getProgress();
        final String template = resources.getString(R.string.warning_sharing_message, book.filename, book.getTitle(),
                percentage);
        final StringBuilder content = new StringBuilder(template);
        content.append("\n");
        for (String error : (List<String>) errorsMessages) {
            if (null != error && !error.startsWith("M_")) {
                content.append("\n");
                content.append(error);
            }
        }
        final String subject = resources.getString(R.string.warning_sharing_title, book.getTitle(), percentage);
        final ShareContent share = new ShareContent(subject, content.toString());
        ShareHelper.share(presenter.getActivity(), share);
    }

    final void dismissAlert(DialogInterface dialogInterface) {
        DialogUtils.dismiss(readerHost.getNavigationClient(), dialogInterface);
    }

    @Override
    public final void setDeactivateItemVisible(final boolean visible) {
        // Calls may come from other threads, so the change is posted to the UI thread.
        runOnUi(() -> readerHost.setDeactivateItemVisible(visible));
    }

    /**
     * Each popup is dismissed only if its controller exists and its popup is currently set.
     */
    @Override
    public void onConfigChanged(Configuration newConfig) {
        readerHost.onConfigurationChanged(newConfig);
        // Dismiss popups because they will not be displayed correctly anyway.
        if (null != notePopup) {
            AnnotationView annotationView = notePopup;
            if (annotationView.notePopup != null) {
                annotationView.notePopup.dismiss();
            }
        }
        if (null != fitPopup) {
            FitPopup fit = fitPopup;
            if (fit.popup != null) {
                fit.popup.dismiss();
            }
        }

        if (null != displaySettingsPopup) {
            DisplaySettingsPopup settingsPopup = displaySettingsPopup;
            if (settingsPopup.popup != null) {
                settingsPopup.popup.dismiss();
            }
        }
    }

    /**
     * Drawn notes need both draw-notes and notes support. The text-note item needs notes support
     * plus either no drawn notes or one reader SDK. The theme item follows isNightMode, and fit
     * and crop appear only for page-based documents.
     */
    public final void updateMenuVisibility(Menu menu) {
        AppFeatures.isEnabled();
        ReaderMenuHolder.setItemVisible(menu, R.id.open_navigation_panel, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.add_note_btn,
                Features.supportsDrawNotes() && Features.supportsNotes());
        ReaderMenuHolder.setItemVisible(menu, R.id.add_text_annotation_btn,
                (!Features.supportsDrawNotes() || getReaderSdk() == ReaderSDK.READIUM) && Features.supportsNotes());
        ReaderMenuHolder.setItemVisible(menu, R.id.audio_btn, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.toolbar_dico_search_btn, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.bookinfos_btn, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.highlight_btn, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.search_btn, true);
        ReaderMenuHolder.setItemVisible(menu, R.id.toolbar_theme, isNightMode());
        ReaderMenuHolder.setItemVisible(menu, R.id.toolbar_fit, nonEpub);
        ReaderMenuHolder.setItemVisible(menu, R.id.crop_btn, nonEpub);
    }

    /**
     * Page-based, non-reflowable documents first choose a region with the TTS crop view, whose
     * confirmation runs the same check and replay. Other documents check voice data, then hide the
     * highlight panel and replay.
     */
    private void startTts() {
        if (nonEpub && !reflowable) {
            hideHighlightPanel();
            ttsCropView.show();
            return;
        }
        checkTtsData(() -> {
            hideHighlightPanel();
            presenter.getTtsPresenter().setActive(true);
            presenter.getTtsPresenter().execute(TtsAction.REPLAY);
        });
    }

    /**
     * Replaces the reflow crop's confirm action with onDone before showing it.
     */
    @Override
    public final void showReflowCrop(Runnable onDone) {
        reflowCropView.onConfirm = onDone;
        reflowCropView.show();
    }

    /**
     * Once voice data has been checked the work runs at once. Otherwise it is stored and the
     * CHECK_TTS_DATA activity of the presenter's engine package is started with request 0, picked
     * from the default-matching activities. Without a matching activity only a toast appears, and
     * the work stays stored without running.
     */
    @Override
    public final void checkTtsData(Runnable runnable) {
        if (presenter.getTtsPresenter().dataChecked) {
            RunnableUtils.run(runnable);
            return;
        }
        pendingTtsCallback = runnable;
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String enginePackage = presenter.getTtsPresenter().getEnginePackage();
        ActivityInfo engineInfo = null;
        // Look for the activity of the default TTS engine
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (org.apache.commons.lang.StringUtils.equals(enginePackage, resolveInfo.activityInfo.packageName)) {
                engineInfo = resolveInfo.activityInfo;
                break;
            }
        }
        if (engineInfo != null) {
            intent.setComponent(new ComponentName(engineInfo.packageName, engineInfo.name));
            startActivityForResult(intent, 0);
            return;
        }
        Log.w(TAG, "No default TTS engine found");
        Toast.makeText(context, resources.getString(R.string.tts_no_default_engine), Toast.LENGTH_LONG).show();
    }

    /**
     * The order matters: the orientation preference and orientation are applied, then the layout
     * is set, then views are looked up. On devices that cannot rotate the orientation preference
     * is first written as "1". Touch starts locked, and the fit popup is created after the
     * subclass's setupViews hook.
     */
    @Override
    public void onCreateReader() {
        notificationProvider = new NotificationProvider(context, prefs);
        orientationPicker =
                new OrientationPrefs(context, readerHost.getNavigationClient(), this, prefs);
        AppFeatures.isEnabled();
        if (!DisplayUtils.canRotate()) {
            orientationPicker.prefs.edit().putString("readerOrientation", Integer.toString(1)).apply();
        }
        orientationPicker.applyOrientation();
        readerHost.setLayout(getLayoutId());
        pageView = new NullReaderPageView();
        bookReady = false;
        readerHost.setupViews();
        readerHost.initToolbarController();
        notePopup = new AnnotationView(context, getPageRenderer(), this);
        notePopup.bitmapProvider = pageView;
        selectionEditor = (SelectionEditorView) findView(R.id.highlight_view);
        // The magnifier reads from the page's bitmap. In double-page view a backward move uses the
        // previous page. In two-page mode a rectangle on the right half is shifted left by half
        // the view width, for example width 2000 with left 1300 becomes left 300. It returns null
        // when the page or its bitmap is missing.
        selectionEditor.setMagnifierBitmapPortionProvider((rect, goForward) -> {

            int pageNumber = pageView.getCurrentPageIndex();
            if (pageView.isDoublePage() && (!goForward)) {
                pageNumber--;
            }
            final Bookmark2 pageModel = presenter.getPageModel(pageNumber);
            if (null != pageModel && null != pageModel.bitmap) {
                int dx = 0;
                if (presenter.twoPagesMode && rect.left > pageView.getViewWidth() / 2) {
                    dx = pageView.getViewWidth() / 2;
                }
                int left = rect.left - dx;
                Bitmap bitmap = pageModel.bitmap;
                Rect rectangle = new Rect(left, rect.top, rect.width() + left, rect.bottom);
                return new MagnifierPortion(bitmap, rectangle);
            } else {
                return null;
            }
        });
        selectionEditor.setAnnotationRenderer(getPageRenderer());
        selectionEditor.setReaderPreferences(preferences);
        touchDispatcher = (TouchDispatcher) findView(R.id.touch_dispatcher);
        touchDispatcher.setSelectionView(selectionEditor);
        touchDispatcher.setReaderPreferences(preferences);
        touchDispatcher.setOnTapListener(this);
        touchDispatcher.setLocked(true);
        touchDispatcher.setBrightnessController(readerHost.createBrightnessController());
        selectionEditor.setTouchDispatcher(touchDispatcher);

        pageNumberButton = (Button) findView(R.id.bookreader_pagenumber_overlay);
        ViewUtils.setOnClickListener(pageNumberButton, clickListener);

        TextView pageNumberView = (TextView) findView(R.id.currentChapter);
        ImageView previousBtn = (ImageView) findView(R.id.previousChapterBtn);
        ImageView nextBtn = (ImageView) findView(R.id.nextChapterBtn);
        TextView pageNumberBtn = (TextView) findView(R.id.bookreader_pagenumber);

        previousBtn.setOnClickListener(clickListener);
        nextBtn.setOnClickListener(clickListener);
        pageNumberBtn.setOnClickListener(clickListener);

        pageNavigationBar = new PageSeekBarController(context, (SeekBar) findView(R.id.seek), pageNumberView,
                previousBtn, nextBtn, pageNumberBtn, readerHost.getContentLayout());

        audioPlayer = new AudioPlayerView(context, findView(R.id.audio_player));
        ViewStub vStub = (ViewStub) findView(R.id.viewstub_web_page);
        if (vStub != null) {
            webPageView = new WebPageView(vStub, this);
        }
        ViewStub stub = (ViewStub) findView(R.id.viewstub_downgraded_search);
        searchPanel = new DowngradedSearchView(stub);

        stub = (ViewStub) findView(R.id.viewstub_annotations);
        annotationsPanel = new ReaderAnnotationsPanel(stub);

        emptySpace = (EmptySpaceView) findView(R.id.empty_space);
        View drawerButton = findView(R.id.toggle_sliding_drawer);
        drawerButton.setOnClickListener(clickListener);
        // A pinned panel gives the page 60 % of the width and shows the spacer at 40 %. Other
        // modes give the page 100 % and hide the spacer at 0 %. The drawer button is hidden on
        // every mode change.
        annotationsPanel.modeListener = result -> {
            if (emptySpace != null) {
                PercentFrameLayout.LayoutParams pageParams = (PercentFrameLayout.LayoutParams) findView(R.id.page_layout)
                        .getLayoutParams();
                PercentFrameLayout.LayoutParams emptySpaceParams = (PercentFrameLayout.LayoutParams) emptySpace.getLayoutParams();

                boolean pinned = result == AbstractSidePanel.Mode.PINNED;

                float weight = pinned ? 0.6f : 1.0f;
                pageParams.getPercentLayoutInfo().widthPercent = weight;

                weight = pinned ? 0.4f : 0.0f;
                emptySpaceParams.getPercentLayoutInfo().widthPercent = weight;

                ViewUtils.setVisible(emptySpace, result == AbstractSidePanel.Mode.PINNED);
            }
            AppFeatures.isEnabled();
            ViewUtils.setVisible(drawerButton, false);
        };

        syncManager = readerHost.getActivity().getCloudSyncManager();
        sharingController = new ShareUsersDialog(readerHost.getNavigationClient());
        setupViews();
        fitPopup = new FitPopup(context, prefs, readerHost.getToolbar());

        hideToolbar();
    }

        /**
         * Each rendered page makes the host reapply the window background.
         */
        public void onPageRendered(Bookmark2 currentPage) {
        readerHost.applyBackground();
    }

    @Override
    public final void applyWindowFlags() {
        readerHost.applyWindowFlags();
    }

    /**
     * Makes key, reader-action and view-action input ignored again until the next
     * openBookWithReader.
     */
    @Override
    public final void markBookNotReady() {
        bookReady = false;
    }

    @Override
    public void setScreenshotOffset(float x, int width) {
    }

    @Override
    public void animateScreenshotTo(int x, int duration, Runnable onEnd) {
    }

    @Override
    public void playVideo(String videoPath, PRectangle box) {
    }

        public final void onSearchUpdate(String text, boolean found, boolean done) {
    }

    @Override
    public boolean onSwipeAngle(float scaleFactor) {
        return false;
    }

    @Override
    public boolean onTapInfo(TouchInfo touchInfo) {
        return false;
    }

    /**
     * Action for a plain centre tap on devices that are not e-ink, used only when the centre
     * action has not been customised.
     */
    protected abstract ReaderAction getTapAction();

    /**
     * Passed to the host in onCreateReader before any view is looked up.
     */
    protected abstract int getLayoutId();

    /**
     * Hook run in onCreateReader after the panels and sync manager exist but before the fit popup
     * is created.
     */
    protected void setupViews() {
    }

    @Override
    public int getScreenshotX() {
        return 0;
    }

    @Override
    public int getScreenshotWidth() {
        return 0;
    }

    /**
     * Applied at the start of onReaderAction, so every tap, swipe, pinch and key action passes
     * through it.
     */
    protected abstract ReaderAction resolveAction(ReaderAction action);

        public boolean onKeyLongPress(int keyCode) {
        return false;
    }

    /**
     * Controls the theme toolbar item's visibility in updateMenuVisibility.
     */
    public abstract boolean isNightMode();

    @Override
    public boolean isSelectionAndSwipeEnabled() {
        return false;
    }

    /**
     * Registered for ACTION_BATTERY_CHANGED only between onResumeReader and onPauseReader.
     */
    private final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            intent.getIntExtra("level", 0);
            intent.getIntExtra("scale", 100);
        }
    }
}
