/*
 * Overwrite button of the rename conflict dialog. It performs the move through the manager's
 * moveFile for any button index.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;

final class RenameConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    private final FileRenameManager owner;
    private final FileRenameManager.RenameRequest request;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.moveFile(request);
    }

    RenameConfirmListener(FileRenameManager filerenamemanager, FileRenameManager.RenameRequest renamerequest)
    {
        owner = filerenamemanager;
        request = renamerequest;
    }
}
