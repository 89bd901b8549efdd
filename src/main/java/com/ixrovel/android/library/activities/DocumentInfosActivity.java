/*
 * Base screen for one document's details. onCreate sets the subclass layout and takes the book
 * lookup, share status and cloud services from the library component. A subclass supplies the
 * document, its store, the holder and the presenter. refreshDisplay binds the presenter into the
 * holder. An edit calls mustSave, and the next onPause writes the document once and clears the
 * flag, so many edits between pauses cost one save.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.view.View;

import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.adapters.DocumentItemHolder;
import com.ixrovel.android.adapters.DocumentViewBinder;
import com.ixrovel.android.library.services.sync.DocumentInfosSyncListener;
import com.ixrovel.android.library.services.sync.SyncListener;
import com.ixrovel.android.library.util.SynchroHelper;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.cloud.share.SharedBookList;

/**
 * The details screen of one document (a book, an annotation): its views are mapped by a holder and
 * filled by a presenter; a change made on the screen is saved when the screen goes to the
 * background.
 *
 * @param <T> the document shown
 * @param <S> the shared form of the document
 * @param <A> the presenter that fills the views
 */
@SuppressWarnings("rawtypes")
public abstract class DocumentInfosActivity<T extends Document2, S, A extends DocumentViewBinder> extends MnoActivity {
    /** The document shown. */
    protected T document;
    /** The book shown, or the book of the annotation shown (may be null). */
    protected BookInfos bookInfos;
    /** Where the document is found and saved. */
    protected DocumentStore<T> documentStore;
    /** The books, to find a document's book. */
    protected BookInfosLookup readerSettings;
    /** Whether the document is shared (the sharing rows). */
    protected ShareStatus cloudSession;
    protected CloudService cloudService;
    /** Shows the document's cloud state. */
    protected SynchroStatusUpdater<T> documentLoader;
    protected A documentAdapter;
    /** Maps the views of the layout; filled again by {@link #refreshDisplay()}. */
    protected DocumentItemHolder listAdapter;
    /** The root of the screen's content, where the holder finds its views. */
    protected View mainContentView;
    /**
     * Set by mustSave and cleared only after a save in onPause.
     */
    private boolean saveNeeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The platform's content frame holds the layout set just above, so the holder can find
        // every view of the screen under it.
        mainContentView = findViewById(android.R.id.content);
        readerSettings = getLibraryComponent().getBookInfosLookup();
        cloudSession = getLibraryComponent().getCloudShareService();
        cloudService = getLibraryComponent().getCloudService();
        // Each screen gets its own status helper.
        documentLoader = new SynchroHelper<>();
    }

    @Override
    public SyncListener createSyncController() {
        return new DocumentInfosSyncListener(this, getDocumentType());
    }

    /** The document was changed on the screen: it is saved when the screen goes to the background. */
    protected final void mustSave() {
        saveNeeded = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no document or store yet, the flag stays set and the save waits for a later pause
        // where both exist. For example, edit, pause with no store, set the store, pause again:
        // one save on the second pause.
        if (saveNeeded && document != null && documentStore != null) {
            documentStore.save(document);
            saveNeeded = false;
        }
    }

    @Override
    public void refreshDisplay() {
        // Until a subclass creates the holder, a refresh does nothing.
        if (listAdapter != null) {
            listAdapter.bindPresenter(documentAdapter);
        }
    }

    /** The books shared with the user were fetched again (nothing to show by default). */
    public void onRefreshSharedBooks(CloudShareService shareService, SharedBookList sharedBooks) {
    }

    /**
     * The failed fetch of shared books is ignored by default.
     */
    public void onRefreshSharedBooksFailed() {
    }

    /**
     * Chooses the kind of document the sync listener created in createSyncController follows.
     */
    protected abstract DocumentType getDocumentType();

    /**
     * Layout set in onCreate before any view is looked up.
     */
    protected abstract int getLayoutId();
}
