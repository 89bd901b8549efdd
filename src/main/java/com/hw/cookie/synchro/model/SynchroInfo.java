/*
 * A mutable record of one stored file: its document by local id and by cloud uuid, its file type,
 * pending action, state and transfer status, and its checksum and size. A new instance starts as
 * NOP, LOCAL and NONE.
 */
package com.hw.cookie.synchro.model;

/**
 * A row of stored_file: a file of a document (the book file, a cover, a sketch...) and its
 * transfer to and from the cloud.
 */
public final class SynchroInfo {

    public Integer id;

    /** Id of the file on the cloud side. */
    public Integer uuid;

    public Integer documentId;

    public Integer documentUuid;

    public CloudFileType fileType;

    public SynchroAction action = SynchroAction.NOP;

    public SynchroState state = SynchroState.LOCAL;

    public int revision;

    public String mimetype;

    public String checksum;

    public long fileSize;

    public CloudFileStatus status = CloudFileStatus.NONE;

    public String identifier;

    public SynchroInfo() {
    }

    /**
     * Leaves id and documentId unset, for a file first known by its document's cloud uuid;
     * SynchroService.getDocument fills in documentId later.
     */
    public SynchroInfo(Integer documentUuid, CloudFileType fileType, SynchroAction action, SynchroState state, CloudFileStatus status) {
        this.documentUuid = documentUuid;
        this.fileType = fileType;
        this.action = action;
        this.state = state;
        this.status = status;
    }

    /** The file's id on the cloud side ({@link #uuid}). */
    public Integer getCloudUuid() {
        return uuid;
    }

    /**
     * Reads the same uuid field as getCloudUuid.
     */
    public Integer getFileUuid() {
        return uuid;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "SynchroInfo{id=" + id + ", uuid=" + uuid + ", document=" + documentId + "/" + documentUuid + ", " + fileType
                + ", " + action + ", " + state + ", " + status + '}';
    }
}
