/*
 * Keeps the local share and contact stores in step with the cloud sharing service. Every request
 * goes through a CloudApi cache that is rebuilt when the account uuid changes. fetchSharedBooks
 * and syncBook parse the server's shared books and pass them to updateSharedBooks or
 * updateSharedBook, which call mergeShares to add, update or remove local ShareEntry rows inside
 * store transactions. Contacts come in through getContactsPage and are applied by setContacts,
 * which rewrites the membersById cache and the member store together. The constructor registers
 * this service as shareStore.service and members.listener, so member lookups made through the
 * store come back to getMemberById.
 */
package com.ixrovel.cloud.share;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.exceptions.CloudApiException;
import com.ixrovel.cloud.avatar.AvatarSource;
import com.ixrovel.cloud.revision.UserRevisions;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.PendingContactsResponse;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.network.NetworkUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CloudShareService implements ShareStatus, ShareListener {

    /**
     * Listener pour
     * suivre l'avancement du rafraichissement de la liste des "shared books"
     */
    public interface SharedBooksListener {
        void onRefreshSharedBooks(CloudShareService service, SharedBookList books);

        void onRefreshSharedBooksFailed();
    }

    /**
     * Local share rows; written only inside runInTransaction tasks built by mergeShares and
     * updateSharedBooks.
     */
    public final ShareStore shareStore;

    public final MemberStore members;

    private final CloudService cloudService;

    public final BookInfosLookup bookStore;

    private final AnnotationManager bookMetadata;

    private final DocumentStore<Annotation> annotationStore;

    private final LibraryManager bookCatalog;

    public final UserRevisions urlGenerator;

    private final AvatarSource syncListener;

    private final ReaderEngineProvider readerEngines;

    private final StringResolver parser;

    private final Comparator<SharedItem> nameComparator;

    /**
     * In-memory member cache keyed by uuid, filled by initialize, setContacts and lazily by
     * getMemberById.
     */
    public final Map<Integer, GroupMember> membersById;

    protected SharedBookList sharedBookList;

    /**
     * Starts at the epoch, new Date(0), until a successful fetchSharedBooks or syncBook sets the
     * current time.
     */
    protected Date lastRefresh;

    /**
     * Built lazily by getCloudCache for lastAccountUuid and cleared when the account changes.
     */
    private CloudApi cloudCache;

    private int lastAccountUuid;

    /**
     * mergeShares puts a null value under each merged book id.
     */
    public HashMap<Integer, List<ShareEntry>> pendingBooks;

    public CloudShareService(ShareStore shareStore, MemberStore members, CloudService cloudService, BookInfosLookup bookStore,
                             AnnotationManager bookMetadata, DocumentStore<Annotation> annotationStore, LibraryManager bookCatalog,
                             UserRevisions urlGenerator, AvatarSource syncListener, ReaderEngineProvider readerEngines,
                             StringResolver parser) {
        this.shareStore = shareStore;
        this.members = members;
        this.cloudService = cloudService;
        this.bookStore = bookStore;
        this.bookMetadata = bookMetadata;
        this.annotationStore = annotationStore;
        this.bookCatalog = bookCatalog;
        this.urlGenerator = urlGenerator;
        this.syncListener = syncListener;
        this.readerEngines = readerEngines;
        this.parser = parser;

        // Both back-links are set here, so the stores can call back into this service from the
        // moment it is constructed.
        shareStore.service = this;

        nameComparator = new MemberNameComparator();
        membersById = new HashMap<Integer, GroupMember>();
        sharedBookList = new SharedBookList();
        lastRefresh = new Date(0);
        lastAccountUuid = -1;
        pendingBooks = new HashMap<Integer, List<ShareEntry>>();
        // From here on, members.listener.getMemberById routes to this service's cache-backed
        // getMemberById.
        this.members.listener = this;
    }

    /**
     * Contacts with a uuid go into relationIds and contacts without one go into relations, by
     * email. On a JSONException the fields already written are kept and the partial object is
     * returned.
     */
    private static JsonObject buildShareContent(BookInfos bookInfos, Set<GroupMember> relations, boolean recommendation) {
        JsonObject content = new JsonObject();
        try {
            content.put("isbn", (Object) bookInfos.isbn);
            content.put("book", bookInfos.id);
            content.putBoolean("recommendation", recommendation);
            JsonArray contactsToShare = new JsonArray();
            JsonArray contactsIdsToShare = new JsonArray();
            for (GroupMember relation : relations) {
                if (relation.getUuid() != null) {
                    contactsIdsToShare.put(relation.getUuid());
                } else {
                    contactsToShare.put(relation.getEmail());
                }
            }
            content.put("relations", contactsToShare);
            content.put("relationIds", contactsIdsToShare);
        } catch (JSONException e) {
            Log.i("CloudShareService", "" + e.getMessage(), e);
        }
        return content;
    }

    /**
     * Registers with the avatar source, makes sure the current account exists as a member, and
     * preloads membersById from every stored member.
     */
    public final void initialize() {
        if (syncListener != null) {
            syncListener.setSharedBooks(this);
        }
        updateMe();
        for (GroupMember member : members.findAll()) {
            membersById.put(member.getUuid(), member);
        }
    }

    /**
     * When the account uuid differs from the one the cache was built for, for example 5 then 7,
     * the old cache is cleared and a new CloudApi(7) is created. updateMe also runs first, so the
     * ME entry matches the new account.
     */
    public CloudApi getCloudCache() {
        final int accountUuid = getAccountUuid();
        if (cloudCache != null && lastAccountUuid != accountUuid) {
            cloudCache.clear();
            cloudCache = null;
        }
        if (cloudCache == null) {
            lastAccountUuid = accountUuid;
            updateMe();
            cloudCache = new CloudApi(lastAccountUuid, cloudService);
        }
        return cloudCache;
    }


    /**
     * Does nothing for an invalid account. Otherwise it updates the shared GroupMember.ME
     * singleton and stores it only when no member with that uuid is found.
     */
    private void updateMe() {
        if (cloudService.getAccount().isValid()) {
            final int accountUuid = getAccountUuid();
            members.myUuid = accountUuid;
            final GroupMember me = GroupMember.ME;
            me.setUuid(accountUuid);
            me.setPseudo(cloudService.getAccount().getAccountName());
            me.setLastPictureDate(new Date());
            if (members.listener.getMemberById(members.myUuid) == null) {
                members.save(me);
            }
        }
    }

    private int getAccountUuid() {
        return cloudService.getAccount().getAccountUuid();
    }

    /**
     * Maps userId to userRevision. A null response gives an empty map. On a parse error, the
     * entries read before the failure are kept and the error is reported.
     */
    public final SparseIntArray getUserRevisions() {
        final SparseIntArray revisions = new SparseIntArray();
        final String rootPageContent = getCloudCache().get(SyncUrls.contactsSyncStatusUrl());

        if (rootPageContent == null) {
            return revisions;
        }

        try {
            JsonArray usersJsonRevisions = new JsonArray(rootPageContent);
            for (int i = 0; i < usersJsonRevisions.values.size(); i++) {
                final JsonObject userRevision = usersJsonRevisions.getJsonObject(i);
                final int userId = userRevision.getInt("userId");
                final int userRevisionValue = userRevision.getInt("userRevision");

                revisions.put(userId, userRevisionValue);
            }
        } catch (JSONException e) {
            Log.e("CloudShareService", "" + e.getMessage(), e);
            CrashReports.report(e, Collections.singletonMap("url", getCloudCache().generateUrl(SyncUrls.contactsSyncStatusUrl())));
        }

        return revisions;
    }

    /**
     * Returns 0 when there is no response or on any failure, so callers cannot tell an error apart
     * from a count of 0.
     */
    public final int getPendingContactsCount() {
        int count = 0;
        try {
            String url;
            url = SyncUrls.pendingContactsCountUrl();
            String response = getCloudCache().get(url);
            if (response != null) {
                count = new PendingContactsResponse(response, parser).pendingContactsCount;
            }
        } catch (Exception e) {
            Log.e("CloudShareService", "" + e.getMessage(), e);
        }
        return count;
    }

    /**
     * Returns the page's members and its isLast flag. A null response returns an empty list with
     * false, while a parse error returns an empty list with true. Contacts for which
     * GroupMember.from returns null are skipped.
     */
    public Pair2<List<GroupMember>, Boolean> getContactsPage(int revision) {
        String url = SyncUrls.shareContactsUrl(revision);
        String response = getCloudCache().get(url);
        if (response == null) {
            return new Pair2<List<GroupMember>, Boolean>(Collections.<GroupMember>emptyList(), false);
        }
        List<GroupMember> members = new ArrayList<GroupMember>();
        try {
            JsonObject data = new JsonObject(response);
            JsonArray jsonContacts = data.getJsonArray("contacts");
            for (int i = 0; i < jsonContacts.values.size(); i++) {
                GroupMember member = GroupMember.from(jsonContacts.getJsonObject(i));
                if (member != null) {
                    members.add(member);
                }
            }

            boolean isLast = data.getBoolean("isLast");
            return new Pair2<List<GroupMember>, Boolean>(members, isLast);
        } catch (JSONException e) {
            Log.e("CloudShareService", "" + e.getMessage(), e);
        }

        return new Pair2<List<GroupMember>, Boolean>(Collections.<GroupMember>emptyList(), true);
    }

    /**
     * Any cached member missing from the new list, other than ME, is scheduled for deletion. The
     * list membership check relies on GroupMember equality.
     */
    public final void setContacts(final List<GroupMember> members) {
        final List<GroupMember> disconnect = new ArrayList<GroupMember>();
        final SparseArray<Date> pictureDate = new SparseArray<Date>();
        for (GroupMember member : membersById.values()) {
            final boolean isFriend = member.isMe() || members.contains(member);
            if (!isFriend) {
                disconnect.add(member);
            } else {
                pictureDate.put(member.getUuid(), member.getLastPictureDate());
            }
        }
        // With an empty list and nothing to disconnect, the cache and store are left untouched.
        if (members.size() > 0 || disconnect.size() > 0) {
            // The cache is cleared before the transaction, so lookups during it fall back to the
            // member store.
            membersById.clear();
            this.members.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // Re-ensures the ME row exists before relations to it are added.
                    updateMe();
                    for (GroupMember member : members) {
                        final MemberStore store = CloudShareService.this.members;
                        store.addRelation(store.listener.getMemberById(store.myUuid), member, SharingUserRelation.CONTACT);
                        membersById.put(member.getUuid(), member);
                    }
                    for (GroupMember member : disconnect) {
                        CloudShareService.this.members.delete(member.getUuid());
                    }
                }
            });
        }
    }

    /**
     * An explicit avatar value wins. Otherwise a URL is generated from the member's uuid. The
     * result is null for a null member or when generation fails.
     */
    public final String getAvatarUrl(GroupMember member) {
        if (member != null) {
            if (StringUtils.isNotEmpty(member.getAvatar())) {
                return member.getAvatar();
            } else {
                String path = SyncUrls.avatarUrl(member.getUuid());
                try {
                    return getCloudCache().generateUrl(path);
                } catch (CloudApiException e) {
                    Log.e("CloudShareService", "generateUrl for avatar url failed: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Returns null, and leaves the previous list and lastRefresh as they were, when there is no
     * response or the JSON cannot be parsed.
     */
    public final SharedBookList fetchSharedBooks() {
        final String sharesList = getCloudCache().get(SyncUrls.sharedBooksUrl());
        if (sharesList != null) {
            try {
                final JsonObject data = new JsonObject(sharesList);
                final JsonArray array = data.getJsonArray("sharedBooks");
                SharedBookList newSharedBooks = new SharedBookList();
                // A missing sharedBooks array still applies an empty list, so updateSharedBooks
                // then removes every local share.
                if (array != null) {
                    for (int i = 0; i < array.values.size(); i++) {
                        SharedBook sharedBook = SharedBook.fromJson(CloudShareService.this, array.getJsonObject(i), nameComparator);
                        newSharedBooks.books.add(sharedBook);
                        newSharedBooks.booksById.put(sharedBook.bookId, sharedBook);
                    }
                }
                // Local rows are reconciled before the new list and refresh time are published.
                updateSharedBooks(newSharedBooks);
                sharedBookList = newSharedBooks;
                lastRefresh = new Date();
                return newSharedBooks;
            } catch (JSONException e) {
                Log.e("CloudShareService", "" + e.getMessage(), e);
            }
        }
        return null;
    }


    /**
     * Returns true once the server has accepted the share and the local rows are merged, and false
     * on no response or a bad reply.
     */
    public final boolean syncBook(BookInfos bookInfos, Set<GroupMember> peers, boolean recommendation) {
        final BookInfosLookup books = bookStore;

        final boolean isPrivate = !recommendation;
        // A missing ISBN is read from the book file, opened partially, and saved before the share
        // content is built, so the request can carry it.
        if (bookInfos.isbn == null) {
            final BookReader reader = readerEngines.createReader(bookInfos);
            if (reader != null) {
                reader.open(bookInfos.getFile().getAbsolutePath(), BookReader.OpenMode.PARTIAL);
                bookInfos.isbn = reader.getIsbn();

                books.save(bookInfos);
                reader.closeDocument();
            }
        }
        // isPrivate is the negation of recommendation, so this test is true exactly when the
        // stored flag differs from the requested one. For example, requesting true with a stored
        // false saves true.
        if (bookInfos.recommendation == isPrivate) {
            bookInfos.recommendation = !isPrivate;
            books.save(bookInfos);
        }
        Map<String, String> parameters = new HashMap<String, String>();
        JsonObject content = buildShareContent(bookInfos, peers, recommendation);
        parameters.put("content", content.toString());
        String responseData = getCloudCache().post(SyncUrls.updateShareBookUrl(), parameters);


        if (responseData == null) {
            return false;
        }

        try {
            final JsonObject data = new JsonObject(responseData);
            final JsonObject shareData = data.getJsonObject("syncSharedBook");
            final SharedBook newSharedBook;
            if (shareData != null) {
                newSharedBook = SharedBook.fromJson(CloudShareService.this, shareData, nameComparator);
            } else {
                // Without syncSharedBook in the reply, a bare SharedBook for the local book id is
                // merged.
                newSharedBook = new SharedBook(bookInfos.id);
            }
            updateSharedBook(newSharedBook);
            lastRefresh = new Date();
            return true;
        } catch (JSONException e) {
            Log.i("CloudShareService", "" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * A null book or a book without an id gives an empty list.
     */
    public final List<ShareEntry> getBookShares(BookInfos book) {
        return book != null && book.id != null ? getCachedShares(book.id) :
                Collections.<ShareEntry>emptyList();
    }

    public final List<ShareEntry> getActiveBookShares(BookInfos book) {
        List<ShareEntry> allShares = getBookShares(book);
        List<ShareEntry> shares = new ArrayList<ShareEntry>();
        for (ShareEntry share : allShares) {
            if (share.isActive()) {
                shares.add(share);
            }
        }
        return shares;
    }

    private synchronized List<ShareEntry> getCachedShares(Integer bookId) {
        return shareStore.findByBook(bookId);
    }

    /**
     * Groups local shares by remoteBookId, and each server book takes its own group out of the
     * map. Groups still left at the end belong to books the server no longer lists, and they are
     * removed in one transaction.
     */
    private synchronized void updateSharedBooks(SharedBookList sharedBooks) {
        final List<ShareEntry> existingShares = shareStore.findAll();
        final ActionMap<Integer, ShareEntry> sharesByBook = MultiValueMapFactory.create();
        for (ShareEntry share : existingShares) {
            sharesByBook.put(share.remoteBookId, share);
        }

        for (SharedBook sharedBook : Collections.unmodifiableList(sharedBooks.books)) {
            final Collection<ShareEntry> shares =
                    sharesByBook.removeAll(sharedBook.remoteBookId);
            mergeShares(sharedBook, shares);
        }

        final Collection<ShareEntry> deprecatedShares = sharesByBook.values();
        if (deprecatedShares.size() > 0) {
            shareStore.runInTransaction(new RemoveSyncedBooksTask(this, deprecatedShares));
        }
    }

    /**
     * For an active share, the peer's annotations on the book are deleted with their dependencies
     * before the entry itself is deleted. Other shares only lose the entry.
     */
    void removeShare(ShareEntry share) {
        if (share.isActive()) {
            final BookInfos book = bookStore.findById(share.getBookId());
            if (book != null) {
                final List<Annotation> peerAnnotations = new ArrayList<Annotation>();
                for (Annotation annotation : bookMetadata.getAnnotations(book)) {
                    if (ContextHelper.areEqual(share.getPeerId(), annotation.ownerId)) {
                        peerAnnotations.add(annotation);
                    }
                }
                bookMetadata.deleteAll(peerAnnotations, DeleteMode.WITH_DEPS);
            }
        }
        shareStore.delete(share);
    }

    /**
     * Unlike updateSharedBooks, this looks up local shares by the local bookId.
     */
    private synchronized void updateSharedBook(SharedBook sharedBook) {
        final Collection<ShareEntry> shares = getCachedShares(sharedBook.bookId);
        mergeShares(sharedBook, shares);
    }

    /**
     * Local shares are keyed by remoteId, and those without one are never matched or removed here.
     * For example, local remote ids {1,2} against server ids {2,3} add 3, merge 2, and remove 1.
     */
    private void mergeShares(SharedBook sharedBook, Collection<ShareEntry> shares) {
        if (shares == null) {
            shares = new ArrayList<ShareEntry>();
        }

        final Map<Integer, ShareEntry> sharesByKey = new HashMap<Integer, ShareEntry>();
        for (ShareEntry share : shares) {
            if (share.getRemoteId() != null) {
                sharesByKey.put(share.getRemoteId(), share);
            }
        }
        final List<ShareEntry> addedShares = new ArrayList<ShareEntry>();
        for (ShareEntry share : sharedBook.getShares()) {
            final ShareEntry existingShare = sharesByKey.remove(share.getRemoteId());
            if (existingShare == null) {
                addedShares.add(share);
            } else {
                // The existing row is saved only when mergeFrom reports a change.
                if (existingShare.mergeFrom(share)) {
                    addedShares.add(existingShare);
                }
                // The server copy takes over the local id and sync revision, so later saves target
                // the same row.
                share.setLocalId(existingShare.getLocalId());
                share.setSyncRevision(existingShare.getSyncRevision());
            }
        }

        final Collection<ShareEntry> deprecatedShares = sharesByKey.values();

        if (addedShares.size() > 0) {
            shareStore.runInTransaction(new AddSharedBooksTask(this, addedShares));
        }
        if (deprecatedShares.size() > 0) {
            shareStore.runInTransaction(new RemoveUnsyncedBooksTask(this, deprecatedShares));
        }

        final Integer bookId = sharedBook.bookId;
        pendingBooks.put(bookId, null);
    }

    /**
     * Sorts a copy with nameComparator and skips blank names. The separator ", </font>" closes the
     * previous tag, so two names give <font color="a">Ann, </font><font color="b">Bob</font>. Null
     * or empty input gives "".
     */
    public final <S extends SharedItem> String formatMemberNames(List<S> items, String colorPeer, String colorFriends) {
        if (items == null || items.isEmpty()) {
            return "";
        }

        final List<S> list = new ArrayList<S>(items);
        Collections.sort(list, nameComparator);
        StringBuilder builder = new StringBuilder();
        for (S sharedItem : list) {
            final String name = getMemberDisplayName(sharedItem);
            if (!StringUtils.isBlank(name)) {
                if (builder.length() > 0) {
                    builder.append(", </font>");
                }
                builder.append("<font color=\"");
                builder.append(sharedItem.isPending() ? colorPeer : colorFriends);
                builder.append("\">");
                builder.append(name);
            }
        }
        builder.append("</font>");
        return builder.toString();
    }

    /**
     * Falls back to the item's own name when the peer is not a known member.
     */
    String getMemberDisplayName(SharedItem item) {
        final GroupMember groupMember = getMember(item.getPeerId());
        return groupMember != null ? groupMember.getDisplayName() : item.name;
    }

    public final GroupMember getMember(Integer id) {
        return members.listener.getMemberById(id);
    }

    /**
     * On a cache miss the member is loaded from the store and cached. A null result is not cached,
     * so it is looked up again next time.
     */
    @Override
    public final GroupMember getMemberById(Integer id) {
        GroupMember groupMember = membersById.get(id);
        if (groupMember == null) {
            groupMember = members.find(id);
            if (groupMember != null) {
                membersById.put(groupMember.getUuid(), groupMember);
            }
        }
        return groupMember;
    }

    @Override
    public boolean isShareEnabled() {
        return cloudService.isSharingAvailable();
    }

    /**
     * When offline or with an invalid account, the stored book store for these parameters is
     * returned as is. Otherwise the server reply is saved, reusing the local id of a store with
     * the same uuid. A parse error returns null.
     */
    private BookStore resolveServer(String serverUrl, String serverParam) {
        BookStore server = new BookStore();
        String serverResponse;
        if (!NetworkUtils.INSTANCE.isConnected() || !cloudService.getAccount().isValid()) {
            serverResponse = null;
        } else {
            serverResponse = getCloudCache().get(SyncUrls.provideStoreUrl(serverUrl, serverParam));
        }

        if (serverResponse == null) {
            server = bookCatalog.findBookStore(serverUrl, serverParam);
        } else {
            try {
                JsonObject data = new JsonObject(serverResponse);
                //Si la réponse est null, alors on ne met pas à jour le serveur
                server.name = data.getString("name");
                server.url = data.getString("url");
                server.uuid = data.getInt("uuid");
            } catch (JSONException e) {
                Log.e("CloudShareService", "" + e.getMessage(), e);
                return null;
            }

            BookStore existing = bookCatalog.getBookStore(server.uuid.intValue());

            if (existing != null) {
                // On conserve la param server si il existe déjà en base
                server.id = existing.id;
            }
            bookCatalog.saveBookStore(server);

        }

        return server;
    }

    public final BookStore updateBookUrl(BookInfos bookInfos, String url, String serverUrl) {
        final Uri parsed = Uri.parse(url);

        StringBuilder builder = new StringBuilder(parsed.getScheme()).append("://").append(parsed.getHost());
        if (parsed.getPort() != -1) {
            builder.append(":").append(parsed.getPort());
        }
        final String baseUrl = builder.toString();
        final String server = serverUrl == null ? baseUrl : serverUrl;
        final BookStore bookServer = resolveServer(server, baseUrl);

        // storeId changes only when a store was resolved. The download URL is saved either way.
        if (bookServer != null) {
            bookInfos.storeId = bookServer.id;
        }
        bookInfos.downloadFromBookstoreUrl = url;
        bookStore.save(bookInfos);

        return bookServer;
    }

    public static boolean isValidBook(BookInfos book) {
        return book != null;
    }

    /**
     * Active items sort before pending ones, and items of the same state sort by display name.
     */
    private final class MemberNameComparator implements Comparator<SharedItem> {

        @Override
        public final int compare(SharedItem s1, SharedItem s2) {
            if (s1.isActive() && s2.isPending()) {
                return -1;
            }
            if (s1.isPending() && s2.isActive()) {
                return 1;
            }
            final String name1 = CloudShareService.this.getMemberDisplayName(s1);
            final String name2 = CloudShareService.this.getMemberDisplayName(s2);

            return name1.compareTo(name2);
        }
    }
}
