/*
 * Immutable description of one cloud transfer. NetworkService reads its direction to choose the
 * download or upload icon and title, and puts fileName into the title.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.synchro.model.CloudFileType;

/**
 * A cloud file being transferred: its kind, its document, its name and the way it goes.
 */
public final class StoredFileAction {
    public enum Direction {
        DOWNLOAD,
        UPLOAD
    }

    public final CloudFileType fileType;
    public final Integer documentId;
    public final String fileName;
    public final Direction direction;

    public StoredFileAction(CloudFileType fileType, Integer documentId, String fileName, Direction direction) {
        this.fileType = fileType;
        this.documentId = documentId;
        this.fileName = fileName;
        this.direction = direction;
    }
}
