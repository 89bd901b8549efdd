/*
 * Declares the single access point to the library's database-backed services: book and annotation
 * document services with their stores and helpers, the dictionary, OPDS, cloud and sharing
 * services, synchronisation and the library manager. Besides the getters, it carries three actions
 * that change the shared data. refresh reloads it, resetCloudAccount drops the cloud account's
 * data, and assignOwnerUuid hands ownerless rows to an account.
 */
package com.ixrovel.library.app;

import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentHelper;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.service.BookCollectionProvider;
import com.hw.cookie.ebookreader.store.AnnotationStore;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.librarydata.DatabaseHandle;
import com.ixrovel.opds.feed.OpdsFeedManager;

/**
 * The library's services over its database, as the screens and services reach them
 * (implemented by {@link com.ixrovel.librarydata.LibraryDataManager}).
 */
public interface AppComponent {

    BookInfosLookup getBookInfosLookup();

    /** The books as documents (save, refresh, delete with their cloud action, comments). */
    DocumentService<BookInfos> getBookService();

    DocumentService<Annotation> getAnnotationService();

    /** What the notebook asks about notes (their comments) before exporting them. */
    DocumentHelper<Annotation> getDocumentHelper();

    AnnotationManager getAnnotationManager();

    BookCollectionProvider getBookCollection();

    AnnotationStore getBookReaderCollection();

    DictionaryRepository getDictionaryService();

    DocumentCallback<BookInfos> getBookStore();

    DocumentCallback<Annotation> getAnnotationStore();

    OpdsFeedManager getOpdsService();

    CloudService getCloudService();

    CloudShareService getCloudShareService();

    LibraryManager getLibraryManager();

    SynchroService getSynchroService();

    /** Forgets the cloud account and everything synchronised with it. */
    void resetCloudAccount();

    /** Gives the rows that have no owner yet to this account. */
    void assignOwnerUuid(int ownerUuid);

    /**
     * The raw database behind these services, for callers that need it directly.
     */
    DatabaseHandle getDatabaseHandle();

    /** Reloads the library's data from the database. */
    void refresh();
}
