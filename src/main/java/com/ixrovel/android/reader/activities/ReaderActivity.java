/*
 * Hosts one reading session. Once the application data is ready, it parses the intent into a
 * BookOpenCommand, asks the engine provider which SDK reads the book, and builds the matching view
 * and presenter around a shared chrome presenter. readerView and presenter stay null until then,
 * so lifecycle, key and menu callbacks check for them before forwarding. The resumed flag covers
 * the case where opening finishes after onResume has already run. Drawer actions are replayed on
 * the reader view as toolbar action ids.
 */
package com.ixrovel.android.reader.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.exceptions.BookInfosMissingInIntentException;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.chrome.ReaderActivityPresenter;
import com.ixrovel.android.reader.navigation.ReaderNavigator;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;
import com.ixrovel.android.reader.presenters.webview.xpub.ReadiumPagePresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.BookReaderView;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.sync.SyncResult;

import logging.core.Logger;

/**
 * The reader screen: opens the book of its intent (the bundled course book first, see
 * {@link BookOpenCommand}) with the engine the provider picks for it, and hands its lifecycle, keys
 * and menu to the reader view; its drawer ({@code ReaderNavigationView}) calls the navigation
 * actions below.
 */
public final class ReaderActivity extends MnoActivity {

    /**
     * Holds window flags, toolbar and drawer; it is created in openBook before the view, because
     * both view constructors take it.
     */
    private ReaderActivityPresenter chrome;
    private ReaderView readerView;
    /** Between onResume and onPause: a book opened later (data still loading at onCreate) is resumed at once. */
    private boolean resumed;
    private ReaderPresenter presenter;

    public ReaderActivity() {
        super(MnoActivityType.Other);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The book is looked up in the library, so only once the application's data is loaded
        // (at once when it is, e.g. when started from the splash screen).
        runAfterApplicationInitialized(this::openFromIntent);
    }

    private void openFromIntent() {
        final BookOpenCommand command;
        try {
            // Throws when the intent lacks the book's details; the screen then shows a short error
            // and closes without building a reader.
            command = BookOpenCommand.fromIntent(getIntent());
        } catch (BookInfosMissingInIntentException e) {
            Logger.error("No book to open: " + getIntent(), e);
            Toast.makeText(this, R.string.opening_book_error_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        openBook(command);
        // onResume may already have run while the data was loading; its forwarding was skipped
        // because readerView was null, so it is replayed here.
        if (resumed) {
            chrome.applyWindowFlags();
            readerView.onResumeReader();
        }
    }

    /** Builds the view and the presenter of the engine the book is read with, then opens it. */
    private void openBook(BookOpenCommand command) {
        final ReaderPreferenceManager preferences = ReaderPreferenceManager.getInstance();
        final LibraryComponent library = getLibraryComponent();
        // The engine is chosen per book: RMSDK also triggers the font pack check, READIUM gets the
        // Readium view, and any other SDK goes to BookReaderView with PageRenderPresenter.
        final ReaderSDK sdk = AndroidReaderEngineProvider.getInstance().findSdk(command.bookInfos);
        Logger.info("Open " + command.bookInfos + " with " + sdk);
        if (sdk == ReaderSDK.RMSDK) {
            // The Adobe engine reads the fonts of the installed font packs.
            new FontPackChecker(this).run();
        }
        chrome = new ReaderActivityPresenter(this, preferences);
        final BaseReaderView view;
        if (sdk == ReaderSDK.READIUM) {
            view = new ReadiumReaderView(this, getSharedPreferences(), preferences, library,
                    getApplicationInstance(), chrome, getIntent());
            // For Readium, ReadiumPagePresenter is used when LocalBookManager.isBookEnabled() is
            // true, and SelectionPresenter otherwise.
            presenter = LocalBookManager.isBookEnabled()
                    ? new ReadiumPagePresenter(library, view, command, preferences, sdk)
                    : new SelectionPresenter(library, view, command, preferences, sdk);
        } else {
            view = new BookReaderView(sdk, this, getSharedPreferences(), preferences, library,
                    getApplicationInstance(), chrome, getIntent());
            presenter = new PageRenderPresenter(library, view, command, preferences, sdk);
        }
        readerView = view;
        chrome.setReaderView(view);
        // The view gets its presenter and navigator before onCreateReader, and the book is opened
        // last, after the chrome shows its details.
        view.setPresenter(presenter);
        view.setNavigator(new ReaderNavigator(view));
        view.onCreateReader();
        chrome.showBook(command.bookInfos);
        presenter.openBook();
    }

    /** The presenter of the open book; null until the book is opened. */
    public ReaderPresenter getPresenter() {
        return presenter;
    }

    @Override
    public String getPageName() {
        return "Reader";
    }

    /** The reader's bottom bar toolbar (reader_bottom_bar): MnoActivity wires it when the layout is set. */
    @Override
    public int getToolbarContainerId() {
        return R.id.toolbar_reader;
    }

    /** The menu of the engine's reader view, put in that toolbar. */
    @Override
    public int getToolbarMenuRes() {
        // Stays 0 while no book is open, so no menu resource is supplied.
        return readerView == null ? 0 : readerView.getMenuId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set even before the view exists, so that openFromIntent knows it must resume the view
        // itself.
        resumed = true;
        if (readerView != null) {
            chrome.applyWindowFlags();
            readerView.onResumeReader();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        if (readerView != null) {
            readerView.onPauseReader();
            // The reading position is saved on every pause, while the presenter is still open.
            presenter.saveLastPosition();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (readerView != null) {
            readerView.onStopReader();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (readerView != null) {
            readerView.onDestroyReader();
        }
        if (presenter != null) {
            // The presenter is closed only after the view has been destroyed.
            presenter.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (readerView != null) {
            readerView.onSaveInstance();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (readerView != null) {
            readerView.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (readerView != null) {
            readerView.onActivityResultHandled(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view handles the key first; the default handling runs only when the view does not
        // consume it.
        return (readerView != null && readerView.onKeyDown(keyCode)) || super.onKeyDown(keyCode, event);
    }

    /** The key's release: a volume key bound to an action is consumed (the volume stays). */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (readerView != null && readerView.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return readerView != null ? readerView.prepareMenu(menu) : super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer whether or not a book is open.
        if (item.getItemId() == android.R.id.home) {
            chrome.toggleNavigationDrawer();
            return true;
        }
        return (readerView != null && readerView.onViewAction(item.getItemId(), null)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown toolbar; the screen is left only when there is no toolbar to
        // close or no chrome yet.
        if (chrome == null || !chrome.dismissToolbar()) {
            super.onBackPressed();
        }
    }

    /** A sync chunk was processed: the book's annotations may have changed. */
    public void onChunkProcessingReportChanged(SyncResult syncResult) {
        // Sync can report before the book opens; nothing is refreshed in that case.
        if (presenter != null) {
            presenter.refreshView();
        }
    }

    // ---- drawer actions (ReaderNavigationView): the reader view handles them as its own buttons

    public void goToTableOfContent() {
        // These use the same ids as the menu items, so the view runs the same handling as for its
        // own buttons.
        readerView.onViewAction(R.id.toc, null);
    }

    public void goToProgress() {
        readerView.onViewAction(R.id.progress_item, null);
    }

    public void openBookInfos() {
        readerView.onViewAction(R.id.bookinfos_btn, null);
    }

    public void buyFullVersion() {
        readerView.onViewAction(R.id.buy_full_version_item, null);
    }

    public void updateVersion() {
        readerView.onViewAction(R.id.update_version_item, null);
    }

    public void deactivateLicense() {
        readerView.onViewAction(R.id.deactivate_item, null);
    }
}
