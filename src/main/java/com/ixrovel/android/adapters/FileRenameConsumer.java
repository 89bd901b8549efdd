package com.ixrovel.android.adapters;

import com.ixrovel.android.library.bookinfos.FileRenameManager;

import io.reactivex.functions.Consumer;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Takes the new name entered for a book file and moves the file under that name to the folder
 * asked (the one where the name was taken).
 */
public final class FileRenameConsumer implements Consumer {
    private final FileRenameManager renameManager;
    private final BookInfoAdapter presenter;

    public FileRenameConsumer(FileRenameManager renameManager, BookInfoAdapter presenter) {
        this.renameManager = renameManager;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        FileRenameManager manager = this.renameManager;
        DocumentViewBinder binder = this.presenter;
        String newName = (String) obj;
        String extension = FilenameUtils.getExtension(manager.pendingRequest.bookInfos.filename);
        // Keep the original extension when the entered name lacks it
        String fileName = !newName.toLowerCase().endsWith(extension) ? newName + "." + extension : newName;
        File file = new File(manager.pendingRequest.newFile.getParentFile(), fileName);
        manager.renameFile(FileRenameManager.RenameRequest.create(manager.pendingRequest.bookInfos, manager.pendingRequest.oldFile, file));
        // Makes the binder selectable again once the rename has been requested.
        binder.selectable = true;
    }
}
