/*
 * Rename button of the conflict dialog. It stores the request as the manager's pending request. It
 * then opens the filename edit dialog from the details view's dialog helper, prefilled with the
 * book's current filename, with a FileRenameConsumer bound to the manager and its cache.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;

import com.ixrovel.android.adapters.FileRenameConsumer;

final class RenameNeutralListener
    implements android.content.DialogInterface.OnClickListener
{

    private final FileRenameManager owner;
    private final FileRenameManager.RenameRequest request;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        FileRenameManager filerenamemanager = owner;
        // The prompt below reads the book from pendingRequest, so this must be set first.
        filerenamemanager.pendingRequest = request;
        filerenamemanager.adapter.dialogHelper.createDialog(com.ixrovel.android.library.activities.BookInfosActivity.DialogType.FILENAME, filerenamemanager.pendingRequest.bookInfos.filename, new FileRenameConsumer(filerenamemanager, filerenamemanager.cache));
    }

    RenameNeutralListener(FileRenameManager filerenamemanager, FileRenameManager.RenameRequest renamerequest)
    {
        owner = filerenamemanager;
        request = renamerequest;
    }
}
