/*
 * Bundles, for one document family, the synchro types, syncers and response parsers that a sync
 * run needs. The constructor fixes the three synchro types, the folder name and the options.
 * initialize must be called before use, because it fills the repository, the metadata, discussion
 * and comment syncers, localChanges and all five ResponseParser fields. initialize does not set
 * bookSyncer, so it stays null until it is assigned elsewhere.
 */
package com.ixrovel.sync;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.PathEncoder;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.sync.cloud.parsers.AnnotationConverter;
import com.ixrovel.sync.cloud.parsers.CloudResponseParser;
import com.ixrovel.sync.cloud.parsers.CommentConverter;
import com.ixrovel.sync.cloud.parsers.DiscussionConverter;
import com.ixrovel.sync.cloud.parsers.MetadataConverter;
import com.ixrovel.sync.local.CommentSyncer;
import com.ixrovel.sync.local.DiscussionSyncer;
import com.ixrovel.sync.local.LocalChanges;
import com.ixrovel.sync.local.MetadataSyncer;
import com.ixrovel.sync.model.SyncAnnotation;
import com.ixrovel.sync.model.SyncComment;
import com.ixrovel.sync.model.SyncDiscussion;
import com.ixrovel.sync.model.SyncDocument;
import com.ixrovel.sync.model.SyncMetadata;
import com.ixrovel.util.StringResolver;

/**
 * Contexts for Book and Annotation
 */
public final class SyncContext<T extends Document2, SyncT extends SyncDocument<T>> {
    /**
     * bookType drives the document parser, metadataType drives the metadata syncer and parser, and
     * annotationType is shared by LocalChanges and the annotation parser.
     */
    public final SynchroType bookType;
    public final SynchroType metadataType;
    public final SynchroType annotationType;

    /**
     * Not set by initialize, unlike the other syncers.
     */
    public DocumentSyncer<T, SyncT> bookSyncer;

    public DocumentSyncer<Metadata2, SyncMetadata> metadataSyncer;
    public DocumentSyncer<Discussion, SyncDiscussion> discussionSyncer;
    public DocumentSyncer<Comment, SyncComment> commentSyncer;

    public DocumentSynchroHandler<T> repository;
    public final String folderName;

    public LocalChanges localChanges;

    public ResponseParser<SyncT> bookSync;
    public ResponseParser<SyncMetadata> metadataSync;
    public ResponseParser<SyncAnnotation> annotationSync;
    public ResponseParser<SyncDiscussion> discussionSync;
    public ResponseParser<SyncComment> commentSync;
    /**
     * The same resolver is handed to every CloudResponseParser built in initialize.
     */
    private final StringResolver options;

    public SyncContext(SynchroType bookType, SynchroType metadataType, SynchroType annotationType, String folderName, StringResolver options) {
        this.bookType = bookType;
        this.metadataType = metadataType;
        this.annotationType = annotationType;
        this.folderName = folderName;
        this.options = options;
    }

    /**
     * Must run before any syncer or parser field is read. Discussions and comments always use the
     * fixed DISCUSSION and COMMENT types, whatever types the constructor got. All five parsers
     * share the same urls and options. Only the metadata converter needs userDir and the
     * sanitizer. The metadata syncer, LocalChanges and the discussion and comment syncers all work
     * on the same repository.
     */
    public final void initialize(String userDir, DocumentSynchroHandler<T> pRepository, SyncUrls urls,
                                 JsonConverter<SyncT> converter, DocumentCallback<T> callback,
                                 PathEncoder.Sanitizer sanitizer) {
        repository = pRepository;
        bookSync = new CloudResponseParser<SyncT>(urls, bookType, converter, options);
        metadataSyncer = new MetadataSyncer(pRepository, callback, metadataType);
        metadataSync = new CloudResponseParser<SyncMetadata>(urls, metadataType, new MetadataConverter(userDir, sanitizer), options);
        localChanges = new LocalChanges(pRepository, annotationType);
        discussionSyncer = new DiscussionSyncer(pRepository);
        commentSyncer = new CommentSyncer(pRepository);
        annotationSync =
                new CloudResponseParser<SyncAnnotation>(urls, annotationType, new AnnotationConverter(), options);
        discussionSync = new CloudResponseParser<SyncDiscussion>(urls, SynchroType.DISCUSSION, new DiscussionConverter(), options);
        commentSync = new CloudResponseParser<SyncComment>(urls, SynchroType.COMMENT, new CommentConverter(), options);
    }
}
