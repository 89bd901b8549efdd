/*
 * Maps each sync notification status to the string resource used to show it. The map is filled
 * once when the class loads and is only read afterwards, by BaseSyncListener when it turns a
 * status into a Toast or broadcast message.
 */
package com.ixrovel.android.cloud.services;

import android.support.annotation.StringRes;

import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.services.SyncNotification;

import java.util.EnumMap;
import java.util.Map;

public final class SyncNotificationMessages {

    /**
     * An EnumMap keyed by the status enum, holding at most one resource id per status.
     */
    private static Map<SyncNotification, Integer> messageIds = new EnumMap<>(SyncNotification.class);

    static {
        messageIds.put(SyncNotification.UNKNOWN, R.string.unknown_error);

        messageIds.put(SyncNotification.START, R.string.sync_msg_start);
        // Several statuses share the start message, so one resource can serve many statuses.
        messageIds.put(SyncNotification.UPDATE, R.string.sync_msg_start);
        messageIds.put(SyncNotification.FINISH, R.string.sync_msg_finished);
        // Both connection-failure statuses share one message.
        messageIds.put(SyncNotification.CONNECTION_FAILED, R.string.sync_msg_connection_failed);
        messageIds.put(SyncNotification.ERROR, R.string.sync_msg_start);
        messageIds.put(SyncNotification.SYNCHRONIZED_DOCUMENT, R.string.sync_msg_start);
        messageIds.put(SyncNotification.INTERRUPT, R.string.sync_msg_interrupt);

        messageIds.put(SyncNotification.DOWNLOADING_CHUNKS, R.string.sync_msg_downloading_changes);
        // The resources for statuses sent with arguments, such as this one with book title and
        // user name, must hold matching format placeholders.
        messageIds.put(SyncNotification.DOWNLOADING_SHARED_ANNOTATIONS_FROM, R.string.sync_msg_downloading_shared_annotations);
        messageIds.put(SyncNotification.PROCESS_ALL, R.string.sync_msg_processing);
        messageIds.put(SyncNotification.SENDING_ALL, R.string.sync_msg_sending);
        messageIds.put(SyncNotification.ERROR_CONNECTION_FAILED, R.string.sync_msg_connection_failed);
        messageIds.put(SyncNotification.UPLOADING, R.string.sync_msg_uploading);
        messageIds.put(SyncNotification.DOWNLOADING, R.string.sync_msg_downloading);
        messageIds.put(SyncNotification.SENDING_DELETED_COMMENTS, R.string.sync_msg_sending_deleted_comments);
        messageIds.put(SyncNotification.DOWNLOADING_CONTACTS, R.string.sync_msg_downloading_contacts);
        messageIds.put(SyncNotification.UPDATING_CONTACTS, R.string.sync_msg_updating_contacts);
        messageIds.put(SyncNotification.DOWNLOADING_SHARED_BOOKS, R.string.sync_msg_downloading_shared_books);
        messageIds.put(SyncNotification.UPDATING_SHARED_BOOKS, R.string.sync_msg_updating_shared_books);
        messageIds.put(SyncNotification.ERROR_MOVING_FILE, R.string.sync_msg_error_moving_file);
        // Both protocol errors reuse the moving-file error message.
        messageIds.put(SyncNotification.SUGGESTED_PROTOCOL_ERROR, R.string.sync_msg_error_moving_file);
        messageIds.put(SyncNotification.NEEDED_PROTOCOL_ERROR, R.string.sync_msg_error_moving_file);
    }

    /**
     * The lookup is unboxed to int, so a status with no entry throws NullPointerException; only
     * statuses put in the static block may be passed.
     */
    @StringRes
    public static int getMessageResource(SyncNotification errorId) {
        return messageIds.get(errorId);
    }
}
