/*
 * Builds the graph of DAOs and services on one DatabaseHelper, and lets the subclass continue once
 * the graph is complete. createServices creates the shared synchro DAOs first. It then builds the
 * annotation side, then the book side, which takes the annotation collection, and then links the
 * annotation collection back to the books. SynchroService is created only once the book and
 * annotation DAOs exist, and is then injected into both collections. onDatabaseReady is called
 * last, after every field has been set.
 */
package com.ixrovel.librarydata;

import com.hw.cookie.dictionary.db.DictionaryDatabase;
import com.hw.cookie.dictionary.model.CachingDictionaryRepository;
import com.hw.cookie.dictionary.model.DatabaseDictionaryRepository;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentCallbackAdapter;
import com.hw.cookie.document.service.DocumentCollection;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.dao.StoreDao;
import com.hw.cookie.ebookreader.dao.StoreDrmAccountDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationWriter;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.hw.cookie.ebookreader.service.ReaderServices;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.jpaper.meta.DocumentInfo;
import com.ixrovel.cloud.dao.CloudDao;
import com.ixrovel.cloud.share.CloudShareDao;
import com.ixrovel.cloud.share.CloudShareStore;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.covers.CoverProvider;
import com.ixrovel.opds.dao.OpdsDao;
import com.ixrovel.opds.feed.OpdsFeedManager;

public abstract class LibraryDataManagerBase {

    protected final Settings settings;

    protected final CoverProvider library;

    protected BookCollection bookCollection;
    protected DocumentCollection<BookInfos> bookCollectionService;
    protected AnnotationWriter annotationCollection;
    protected DocumentCollection<Annotation> annotationCollectionService2;
    protected DictionaryRepository dictionaryService;
    protected DocumentCallback<BookInfos> bookCollectionHandle;
    protected DocumentCallback<Annotation> annotationCollectionService;
    protected OpdsFeedManager opdsCollectionService;
    protected ReaderServices readerServices;
    protected SynchroService synchroService;

    protected SynchroMetadataDao synchroRepository;
    protected SynchroDao synchroDao;
    protected DisplayOptionsSqlDao displayOptionsDao;
    protected AnnotationSynchroService annotationSynchroService;
    protected MetadataDao<Annotation> annotationMetadataStore;
    protected DiscussionDao annotationDiscussionDao;
    protected CommentDao annotationCommentDao;
    protected BookDao bookDao;

    protected StoreDao storeDao;
    protected StoreDrmAccountDao storeDrmAccountDao;
    protected MetadataDao<BookInfos> bookMetadataStore;
    protected DiscussionDao bookDiscussionDao;
    protected CommentDao bookCommentDao;

    protected DictionaryDatabase dictionaryDatabase;
    protected OpdsDao opdsDao;
    protected CloudDao cloudDao;
    protected CloudShareDao cloudShareDao;
    protected CloudShareStore cloudShareStore;

    /**
     * Called by createServices as its final step, when every field has been set.
     */
    public abstract void onDatabaseReady(DatabaseHelper database, DocumentInfo documentInfo);

    public LibraryDataManagerBase(Settings settings) {
        this.settings = settings;
        // The cover cache singleton, which createServices later passes to SynchroService.
        library = CoverCache.getInstance();
    }

    protected final void createServices(DatabaseHelper database, DocumentInfo deviceInfo) {
        // One SynchroMetadataDao is shared by SynchroDao, AnnotationSynchroService, BookDao and
        // SynchroService.
        synchroRepository = new SynchroMetadataDao(database);
        synchroDao = new SynchroDao(database, synchroRepository);

        // annotations
        displayOptionsDao = new DisplayOptionsSqlDao(database);
        annotationSynchroService = new AnnotationSynchroService(database, displayOptionsDao, synchroRepository, synchroDao);

        // Annotation discussions and comments are built with SynchroType.ANNOTATION, while the
        // book ones below use SynchroType.BOOK.
        annotationDiscussionDao = new DiscussionDao(database, SynchroType.ANNOTATION);
        annotationCommentDao = new CommentDao(database, SynchroType.ANNOTATION);
        annotationCollectionService2 = new DocumentCollection<>(annotationDiscussionDao, annotationCommentDao);
        annotationCollection = new AnnotationWriter();
        annotationCollection.setAnnotationSynchroService(annotationSynchroService);
        // Annotation metadata uses the note_metadata, note and note_metadata_link tables, while
        // book metadata uses metadata, document and document_metadata.
        annotationMetadataStore = new MetadataDao<>(SynchroType.METADATA_ANNOTATION, database, "note_metadata", "note", "note_metadata_link");
        annotationCollection.metadataDao = annotationMetadataStore;
        annotationCollection.setDiscussionService(annotationCollectionService2);
        // The adapter wraps annotationCollection and is what getAnnotationStore returns.
        annotationCollectionService = new DocumentCallbackAdapter<>(annotationCollection);

        bookDao = new BookDao(database, synchroRepository, synchroDao);

        storeDao = new StoreDao(database);
        storeDrmAccountDao = new StoreDrmAccountDao(database);
        readerServices = new ReaderServices();
        readerServices.store = storeDao;
        readerServices.storeDrmAccount = storeDrmAccountDao;

        // books
        bookDiscussionDao = new DiscussionDao(database, SynchroType.BOOK);
        bookCommentDao = new CommentDao(database, SynchroType.BOOK);
        bookCollectionService = new DocumentCollection<>(bookDiscussionDao, bookCommentDao);

        bookCollection = new BookCollection();

        bookMetadataStore = new MetadataDao<>(SynchroType.METADATA_BOOK, database, "metadata", "document", "document_metadata");
        bookCollection.setBookDao(bookDao);
        bookCollection.metadataDao = bookMetadataStore;
        bookCollection.setDiscussionService(bookCollectionService);
        // Books and annotations share the same DisplayOptionsSqlDao.
        bookCollection.displayOptionsDao = displayOptionsDao;
        bookCollection.annotationCollection = annotationCollection;
        bookCollectionHandle = new DocumentCallbackAdapter<>(bookCollection);
        // Completes the two-way link between the collections; bookCollection already holds
        // annotationCollection.
        annotationCollection.bookCollection = bookCollection;

        // Must come after bookDao and annotationSynchroService exist, because it is built from
        // both.
        synchroService = new SynchroService(synchroDao, bookDao, annotationSynchroService, synchroRepository, library, settings);
        bookCollection.setSynchroService(synchroService);
        annotationCollection.setSynchroService(synchroService);

        opdsDao = new OpdsDao(database);
        cloudDao = new CloudDao(database);
        cloudShareStore = new CloudShareStore(database);
        cloudShareDao = new CloudShareDao(database);
        dictionaryDatabase = new DictionaryDatabase(database);
        // The caching repository wraps the database-backed one, and annotationCollection is passed
        // to both.
        dictionaryService = new CachingDictionaryRepository(
                new DatabaseDictionaryRepository(dictionaryDatabase, annotationCollection),
                annotationCollection);

        opdsCollectionService = new OpdsFeedManager(opdsDao);

        // Called last so that the subclass sees a fully wired set of services.
        onDatabaseReady(database, deviceInfo);
    }
}
