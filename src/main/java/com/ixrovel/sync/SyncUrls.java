/*
 * Builds the request URLs of the cloud service for sync, sharing, contacts, subscriptions, stores
 * and file storage. Each builder starts from cloudRootUrl, appends a path, adds query parameters
 * and goes through buildUrl, which adds the API version v=8 after the other parameters. The static
 * methods keep no state; only donateUrl uses the account held by an instance.
 */
package com.ixrovel.sync;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.jpaper.meta.DocumentInfo;
import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.util.AccountUrlParams;
import com.ixrovel.util.UrlBuilder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Synchronization urls.
 */
public final class SyncUrls {

    /**
     * Base of every URL built in this class.
     */
    public static final String cloudRootUrl = BookariServiceUrl.CLOUD.rootUrl;

    static final String dwRootUrl = BookariServiceUrl.DW.rootUrl;

    /**
     * Sent as the v parameter by buildUrl on every URL.
     */
    static final int CURRENT_API_VERSION = 8;

    /**
     * Path segment for each synchro type, used by updateSyncUrl and batchSaveSyncUrl. Both
     * metadata types map to metadata, and both link types map to metadataLink. get returns null
     * for any type not listed.
     */
    private static final Map<SynchroType, String> typeNames = new EnumMap<SynchroType, String>(SynchroType.class);

    static {
        typeNames.put(SynchroType.ANNOTATION, "annotation");
        typeNames.put(SynchroType.BOOK, "book");
        typeNames.put(SynchroType.METADATA_ANNOTATION,   "metadata");
        typeNames.put(SynchroType.METADATA_BOOK,         "metadata");
        typeNames.put(SynchroType.METADATA_ANNOTATION_LINK,  "metadataLink");
        typeNames.put(SynchroType.METADATA_BOOK_LINK,        "metadataLink");
        typeNames.put(SynchroType.DISCUSSION, "discussion");
        typeNames.put(SynchroType.COMMENT,    "comment");
        typeNames.put(SynchroType.STORED_FILE, "file");
    }

    /**
     * Read only by donateUrl.
     */
    public final DocumentInfo account;

    public SyncUrls(DocumentInfo account) {
        this.account = account;
    }

    /**
     * Adds v to the builder it is given, so it must be called after all other parameters.
     */
    public static String buildUrl(UrlBuilder urlBuilder) {
        urlBuilder.addParam("v", CURRENT_API_VERSION);
        return urlBuilder.toString();
    }

    /**
     * Adds each map entry in the map's iteration order, with the value passed on as an Object.
     */
    private static void addParams(UrlBuilder urlBuilder, Map<String, Object> additionalParameters) {
        for (Map.Entry<String, Object> additionalParameterEntry : additionalParameters.entrySet()) {
            urlBuilder.addParam(additionalParameterEntry.getKey(), additionalParameterEntry.getValue());
        }
    }

    /**
     * Leaves out parameters instead of sending false or 0: showMore only when true, and max only
     * when positive. For example, (true, 20) gives
     * sync/book/pendingShares?showMore=true&max=20&v=8, and (false, 0) gives
     * sync/book/pendingShares?v=8.
     */
    public static String pendingSharesUrl(boolean showMore, int max) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("sync/book/pendingShares");
        if (showMore) {
            urlBuilder.addParam("showMore", true);
        }
        if (max > 0) {
            urlBuilder.addParam("max", max);
        }
        return buildUrl(urlBuilder);
    }

    /**
     * The offset argument is sent as the offset parameter to select the page.
     */
    public static String pendingContactsUrl(int offset) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync/userFeed/pendingContacts").addParam("offset", offset));
    }


    /**
     * The user id is sent as the userId query parameter.
     */
    public static String avatarUrl(int userId) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync/user/avatar").addParam("userId", userId));
    }


    public static String sendPasswordUrl(String login) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("user/sendUserPasswordFromPseudo").addParam("login", login));
    }


    public static String contactsUrl() {
        return pathUrl("sync/user/getContacts");
    }

    /**
     * The offset is sent as the offset parameter, as in pendingContactsUrl.
     */
    public static String shareContactsUrl(int offset) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync/share/contacts").addParam("offset", offset));
    }

    public static String sharedBooksUrl() {
        return pathUrl("sync/share/sharedBooks");
    }

    public static String contactsSyncStatusUrl() {
        return pathUrl("sync/share/getContactsSyncStatus");
    }

    public static String updateShareBookUrl() {
        return pathUrl("sync/share/updateShareBook");
    }

    /**
     * The caller's extra parameters come before v; showSubscriptionUrl and deviceListUrl work the
     * same way.
     */
    public static String upgradeSubscriptionUrl(Map<String, Object> additionalUrlParams) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("subscription/upgrade");
        addParams(urlBuilder, additionalUrlParams);
        return buildUrl(urlBuilder);
    }

    public static String deviceListUrl(Map<String, Object> additionalUrlParams) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("device/list");
        addParams(urlBuilder, additionalUrlParams);
        return buildUrl(urlBuilder);
    }

    public static String dictionariesUrl() {
        return pathUrl("mreader/android_dictionaries");
    }


    public static String showSubscriptionUrl(Map<String, Object> additionalUrlParams) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("subscription/show");
        addParams(urlBuilder, additionalUrlParams);
        return buildUrl(urlBuilder);
    }

    public static String storesUrl(String name) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("store/getStores").addParam("name", name));
    }

    public static String provideStoreUrl(String name, String url) {
        return buildUrl(
                new UrlBuilder(cloudRootUrl).appendPath("store/provideStore").addParam("name", name).addParam("url", url));
    }

    public static String apiStatusUrl() {
        return pathUrl("sync/api/status");
    }

    /**
     * Shortcut for endpoints whose only parameter is the version.
     */
    private static String pathUrl(String path) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath(path));
    }


    /**
     * An instance method because it adds the account's parameters through AccountUrlParams before
     * the version.
     */
    public final String donateUrl() {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("donation/donate");
        AccountUrlParams.addTo(urlBuilder, account);
        return buildUrl(urlBuilder);
    }


    public static String userUsageUrl() {
        return pathUrl("sync/user/usage");
    }


    public static String notifyOthersUrl() {
        return pathUrl("sync/sync/notifyOthers");
    }

    /**
     * The push registration id is sent as gcmRegistrationId.
     */
    public static String gcmStatusUrl(String gcmRegistrationId) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl).appendPath("sync/sync/status");
        urlBuilder.addParam("gcmRegistrationId", gcmRegistrationId);
        return buildUrl(urlBuilder);
    }


    /**
     * The change feed is paged as follows: startUsn fills afterUSN and includedUsn fills startUSN.
     * For example, (100, 50, 0, null) gives
     * sync/sync/chunk?maxEntries=50&afterUSN=100&startUSN=0&v=8. A given targetBook also adds its
     * uuid, file identifier and isbn.
     */
    public static String chunkUrl(int startUsn, int maxEntries, int includedUsn, BookInfos targetBook) {
        UrlBuilder urlBuilder = new UrlBuilder(cloudRootUrl)
                .appendPath("sync/sync/chunk")
                .addParam("maxEntries", maxEntries)
                .addParam("afterUSN", startUsn)
                .addParam("startUSN", includedUsn);
        if (targetBook != null) {
            urlBuilder.addParam("targetBookUuid", targetBook.uuid);
            urlBuilder.addParam("targetBookFileIdentifier", targetBook.fileIdentifier);
            urlBuilder.addParam("targetBookIsbn", targetBook.isbn);
        }
        return buildUrl(urlBuilder);
    }


    /**
     * Path is sync/<typeName>/updateSync; for example, BOOK with USN 42 becomes
     * sync/book/updateSync?type=<id>&currentUSN=42&v=8.
     */
    public static String updateSyncUrl(SynchroType type, int currentUsn) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync").appendPath(typeNames.get(type)).appendPath("updateSync")
                .addParam("type", type.id)
                .addParam("currentUSN", currentUsn));
    }


    /**
     * Same path pattern as updateSyncUrl, ending in batchSaveSync, with accountUuid added between
     * type and currentUSN.
     */
    public static String batchSaveSyncUrl(SynchroType type, int accountUuid, int currentUsn) {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync").appendPath(typeNames.get(type)).appendPath("batchSaveSync")
                .addParam("type", type.id)
                .addParam("accountUuid", accountUuid)
                .addParam("currentUSN", currentUsn)
        );
    }


    /**
     * Always sends a fixed offset of 0.
     */
    public static String pendingContactsCountUrl() {
        return buildUrl(new UrlBuilder(cloudRootUrl).appendPath("sync/userFeed/pendingContactsCount").addParam("offset", 0));
    }


    public static String deleteSyncUrl() {
        return pathUrl("sync/sync/deleteSync");
    }

    /**
     * Package-private. It requests an upload location using the file type id, document uuid, mime
     * type, the byte length passed in, the identifier and the checksum.
     */
    static String uploadUrl(SynchroInfo synchroInfo, long length) {
        return buildUrl(new UrlBuilder(SyncUrls.cloudRootUrl)
                        .appendPath("sync/storage/uploadUrl")
                        .addParam("type", synchroInfo.fileType.id)
                        .addParam("uuid", synchroInfo.documentUuid)
                        .addParam("mimetype", synchroInfo.mimetype)
                        .addParam("size", length)
                        .addParam("identifier", synchroInfo.getIdentifier())
                        .addParam("checksum", synchroInfo.checksum)
        );
    }

    /**
     * A fileUuid of 0 counts as absent and is not sent; for example, (7, 0, type) gives
     * sync/storage/downloadUrl?type=<id>&uuid=7&v=8.
     */
    public static String downloadUrl(int uuid, int fileUuid, CloudFileType type) {
        UrlBuilder urlBuilder = new UrlBuilder(SyncUrls.cloudRootUrl)
                .appendPath("sync/storage/downloadUrl")
                .addParam("type", type.id)
                .addParam("uuid", uuid);

        if (fileUuid != 0) {
            urlBuilder.addParam("fileUuid", fileUuid);
        }
        return buildUrl(urlBuilder);

    }

    /**
     * The book uuid is sent as the bookId parameter.
     */
    public static String annotationsFromContactsUrl(int bookUuid) {
        return buildUrl(
                new UrlBuilder(cloudRootUrl).appendPath("sync/share/getAnnotationsFromContactsForOneBook").addParam("bookId", bookUuid));
    }
}
