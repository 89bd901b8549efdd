/*
 * Turns progress and status callbacks from the sync engine into user feedback. Statuses whose
 * lifecycle is TOAST or ERROR become a long Toast posted through the handler. All other statuses
 * are formatted from SyncNotificationMessages resources and sent as broadcasts, alongside raw
 * transfer, global-progress, document and error broadcasts. notifyFileAction records the file
 * being moved in currentFileAction, and later notifyTransferProgress calls use it to report
 * per-file progress to NetworkService, so a file should be announced before its byte progress
 * arrives.
 */
package com.ixrovel.android.cloud.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.util.StringUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.NetworkService;
import com.ixrovel.android.library.services.StoredFileAction;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.SyncListener;
import com.ixrovel.sync.responses.ApiErrorConverter;

public abstract class BaseSyncListener implements SyncListener {

    /**
     * Package-private so ToastRunnable can build its Toast from the same context.
     */
    final Context context;

    /**
     * Toasts are posted here instead of shown directly, so they are created on this handler's
     * thread.
     */
    private final Handler handler;

    private final ApiErrorConverter syncResponses;

    /**
     * Null until the first notifyFileAction and replaced by each later one; while null, transfer
     * progress is only broadcast.
     */
    private StoredFileAction currentFileAction;

    public BaseSyncListener(Context context, Handler handler, BookariApplication bookariApplication) {
        this.context = context;
        this.handler = handler;
        this.syncResponses = new ApiErrorConverter(bookariApplication);
    }

    @Override
    public final void notifyProcessing(SynchroType type, float percent) {
        // The label of the synchro type becomes the single format argument of the processing
        // message.
        broadcastNotification(SyncNotification.PROCESS_ALL, percent, getTypeLabel(type));
    }

    @Override
    public final void notifySending(SynchroType type, float percent) {
        broadcastNotification(SyncNotification.SENDING_ALL, percent, getTypeLabel(type));
    }

    @Override
    public final void notifySharedAnnotationsDownload(String bookTitle, String userName, float percent) {
        broadcastNotification(SyncNotification.DOWNLOADING_SHARED_ANNOTATIONS_FROM, percent, bookTitle, userName);
    }

    @Override
    public final void broadcastDocumentSynchronized(DocumentType documentType, int documentId) {
        final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
        intent.putExtra("SYNC_NOTIFY_TYPE", SyncNotification.SYNCHRONIZED_DOCUMENT.id);
        intent.putExtra("SYNC_DOCUMENT_TYPE", documentType.id);
        intent.putExtra("SYNC_DOCUMENT_ID", documentId);
        context.sendBroadcast(intent);
    }

    @Override
    public final void notifyFileAction(SyncNotification anStatus, SynchroInfo synchroInfo, String objectToSyncId) {
        // Every status other than DOWNLOADING is recorded as an upload.
        StoredFileAction.Direction direction = anStatus == SyncNotification.DOWNLOADING
                ? StoredFileAction.Direction.DOWNLOAD : StoredFileAction.Direction.UPLOAD;
        currentFileAction = new StoredFileAction(synchroInfo.fileType, synchroInfo.documentId, synchroInfo.getIdentifier(), direction);
        int fileTypeId;
        switch (synchroInfo.fileType) {
            case BOOK:
                fileTypeId = R.string.sync_file_book;
                break;
            case COVER:
                fileTypeId = R.string.sync_file_cover;
                break;
            case COVER_THUMBNAIL:
                fileTypeId = R.string.sync_file_cover_thumbnail;
                break;
            case NOTE_THUMBNAIL:
                fileTypeId = R.string.sync_file_sketch_note_thumbnail;
                break;
            case NOTE_BACKGROUND:
                fileTypeId = R.string.sync_file_sketch_note_background;
                break;
            case NOTE_SKETCH:
                fileTypeId = R.string.sync_file_sketch_note_attachment;
                break;
            case LOCAL_STORAGE:
                fileTypeId = R.string.sync_type_files;
                break;
            default:
                // An unmapped file type is logged as a warning with its enum name and still
                // broadcast, using 0 as a marker for no label.
                final IllegalArgumentException illegalArgument = new IllegalArgumentException(synchroInfo.fileType.name());
                Log.w("BaseSyncListener", "" + illegalArgument.getMessage(), illegalArgument);
                fileTypeId = 0;
                break;
        }
        // Unknown file types are reported with an empty label
        String fileTypeLabel = fileTypeId != 0 ? getStringById(fileTypeId) : "";
        // The arguments go in this order, object id then file label, to fill the message's format
        // placeholders; percent is always 0 here.
        broadcastNotification(anStatus, 0, objectToSyncId, fileTypeLabel);
    }

    @Override
    public final void notifyTransferProgress(long progress, long max, boolean download) {
        final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
        intent.putExtra("SYNC_NOTIFY_TYPE", (download ? SyncNotification.DOWNLOADING : SyncNotification.UPLOADING).id);
        intent.putExtra("SYNC_PROGRESS", progress);
        intent.putExtra("SYNC_MAX", max);
        context.sendBroadcast(intent);

        if (currentFileAction != null) {
            // The progress is multiplied by 100 before the float division, for example 512 of 2048
            // bytes gives 51200 / 2048 = 25. A max of 0 yields Infinity or NaN, which the int cast
            // turns into Integer.MAX_VALUE or 0.
            int transferPercent = (int) ((float) (progress * 100) / max);
            NetworkService.updateTransferProgress(context, currentFileAction, transferPercent, (int)progress, (int)max);
        }
    }

    @Override
    public final void notifyGlobalProgress(double progress) {
        final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_GLOBAL_PROGRESS");
        intent.putExtra("SYNC_GLOBAL_PROGRESS", progress);
        intent.putExtra("SYNC_SHOW_GLOBAL_PROGRESS", true);
        context.sendBroadcast(intent);
    }

    @Override
    public final void hideGlobalProgress() {
        final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_GLOBAL_PROGRESS");
        // The 0D literal keeps the extra a double, the same type that notifyGlobalProgress sends.
        intent.putExtra("SYNC_GLOBAL_PROGRESS", 0D);
        intent.putExtra("SYNC_SHOW_GLOBAL_PROGRESS", false);
        context.sendBroadcast(intent);
    }

    @Override
    public final void notifyStatus(SyncNotification aStatus) {
        // Status-only notifications carry -2f, which broadcastNotification turns into a
        // SYNC_PROGRESS of -200.
        broadcastNotification(aStatus, -2f);
    }

    protected final void reportError(int accountUuid, ApiError apiException) {
        // TOAST and ERROR lifecycles only show the message. Every other lifecycle sends the whole
        // error as JSON so a receiver can rebuild it.
        switch (apiException.getLifecycle()) {
            case TOAST:
            case ERROR:
                showToast(apiException.getErrorMessage());
                break;
            default:
                final String apiErrorJson = ApiErrorConverter.toJson(apiException).toString();
                final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_ERROR");
                intent.putExtra("SYNC_MESSAGE", apiErrorJson);
                // An account value of 0 means no account, and the extra is left out.
                if (accountUuid != 0) {
                    intent.putExtra("ACCOUNT_UUID", accountUuid);
                }
                context.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Asks the screens to show the error in a dialog titled with the message.
     */
    protected final void showErrorDialog(int messageId, ApiError apiError) {
        final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_ERROR");
        // Unlike reportError, this always broadcasts, whatever the error's lifecycle, and adds the
        // message resource id.
        intent.putExtra("SYNC_MESSAGE", ApiErrorConverter.toJson(apiError).toString());
        intent.putExtra("SYNC_MESSAGE_ID", messageId);
        context.sendBroadcast(intent);
    }

    private String getStringById(int messageId) {
        return context.getString(messageId);
    }

    private String getTypeLabel(SynchroType type) {
        final int ressourceStringId;
        // Metadata types and their link variants share one label.
        switch (type) {
            case STORED_FILE:
                ressourceStringId = R.string.sync_type_files;
                break;
            case BOOK:
                ressourceStringId = R.string.sync_type_books;
                break;
            case METADATA_BOOK:
            case METADATA_BOOK_LINK:
                ressourceStringId = R.string.sync_type_book_metadatas;
                break;
            case ANNOTATION:
                ressourceStringId = R.string.sync_type_annotations;
                break;
            case METADATA_ANNOTATION:
            case METADATA_ANNOTATION_LINK:
                ressourceStringId = R.string.sync_type_annotation_metadatas;
                break;
            default:
                // An unknown type is logged and gets an empty label instead of failing the
                // notification.
                final IllegalArgumentException illegalArgument = new IllegalArgumentException(type.name());
                Log.w("BaseSyncListener", "" + illegalArgument.getMessage(), illegalArgument);
                return "";
        }
        return getStringById(ressourceStringId);
    }

    protected void showToast(String msg) {
        handler.post(new ToastRunnable(this, msg));
    }

    public final void broadcastNotification(SyncNotification anStatus, float percent, Object... args) {
        // Toast lifecycles ignore percent and args and show the unformatted message.
        switch (anStatus.lifecycle) {
            case TOAST:
            case ERROR:
                String message = getStringById(SyncNotificationMessages.getMessageResource(anStatus));
                showToast(message);
                break;
            default:
                final int notifyType = anStatus.id;
                final int errorResourceId = SyncNotificationMessages.getMessageResource(anStatus);
                // The args fill the resource's format placeholders, so their count and order must
                // match the string for that status.
                String statusMessage = context.getString(errorResourceId, args);
                final Intent intent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
                intent.putExtra("SYNC_NOTIFY_TYPE", notifyType);
                // The message is cut to 2048 characters before it goes into the broadcast.
                intent.putExtra("SYNC_MESSAGE", StringUtils.truncate(statusMessage, 2048));
                // Percent is sent as a long scaled by 100, for example 0.42f becomes 42.
                intent.putExtra("SYNC_PROGRESS", (long) (100 * percent));
                context.sendBroadcast(intent);
                break;
        }
    }

}
