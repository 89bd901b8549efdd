/*
 * Holds one synced record's cloud id, document id, type, revision, action and file data, and
 * copies them to and from SynchroInfo entries. fromEntry builds an item from an entry and always
 * sets the action to UPDATE. In the other direction, fillEntry and updateEntry write all ten
 * fields onto an entry, creating one when given null, and force its state to SYNC. createEntry and
 * convert offer the same copy through SyncEntry as untyped Objects, so convert's argument must be
 * a SynchroInfo or null.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class SyncItem implements SyncEntry {
    public SynchroAction action;
    public int documentUuid;
    public CloudFileType type;
    public int revision;
    public int uuid;
    public final String mimetype;
    public final String identifier;
    public final String checksum;
    public final int fileSize;
    public final CloudFileStatus status;

    public SyncItem(int uuid, int documentUuid, CloudFileType type, int revision, SynchroAction action, String mimetype, String checksum, int fileSize, CloudFileStatus status, String identifier) {
        this.uuid = uuid;
        this.documentUuid = documentUuid;
        this.type = type;
        this.revision = revision;
        this.action = action;
        this.mimetype = mimetype;
        this.checksum = checksum;
        this.fileSize = fileSize;
        this.status = status;
        this.identifier = identifier;
    }

    // Copies this item's values into the given entry, creating one if it is null
    private SynchroInfo fillEntry(SynchroInfo model) {
        if (model == null) {
            // A new entry gets the type only from this constructor call; every other value it
            // receives here is written again by the assignments below.
            model = new SynchroInfo(Integer.valueOf(documentUuid), type, action, SynchroState.SYNC, status);
        }
        model.revision = revision;
        model.documentUuid = documentUuid;
        model.action = action;
        model.state = SynchroState.SYNC;
        model.uuid = uuid;
        model.mimetype = mimetype;
        model.checksum = checksum;
        model.fileSize = fileSize;
        model.status = status;
        model.identifier = identifier;
        return model;
    }

    /**
     * Gives the same result as fillEntry: the same fields in a different order, with state forced
     * to SYNC and a new entry created for null.
     */
    public SynchroInfo updateEntry(SynchroInfo entry) {
        if (entry == null) {
            entry = new SynchroInfo(Integer.valueOf(documentUuid), type, action, SynchroState.SYNC, status);
        }
        entry.uuid = uuid;
        entry.documentUuid = documentUuid;
        entry.action = action;
        entry.state = SynchroState.SYNC;
        entry.status = status;
        entry.revision = revision;
        entry.mimetype = mimetype;
        entry.checksum = checksum;
        entry.fileSize = fileSize;
        entry.identifier = identifier;
        return entry;
    }

    public static SyncItem fromEntry(SynchroInfo entry) {
        // The action is UPDATE whatever the entry's own action is. The uuid comes from
        // getCloudUuid rather than the entry's uuid field, and fileSize is narrowed to int.
        return new SyncItem(entry.getCloudUuid(), entry.documentUuid, entry.fileType, entry.revision, SynchroAction.UPDATE, entry.mimetype, entry.checksum, (int) entry.fileSize, entry.status, entry.getIdentifier());
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("uuid", uuid)
                .append("documentUuid", documentUuid)
                .append("type", type)
                .append("revision", revision)
                .append("action", action)
                .append("mimetype", mimetype)
                .append("checksum", checksum)
                .append("fileSize", fileSize)
                .append("status", status)
                .append("identifier", identifier)
                .toString();
    }

    @Override
    public int getUuid() {
        return uuid;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public Object createEntry() {
        // The constructor arguments only seed the entry; fillEntry then adds uuid, revision,
        // mimetype, checksum, size and identifier.
        SynchroInfo entry = new SynchroInfo(Integer.valueOf(documentUuid), type, action, SynchroState.SYNC, status);
        return fillEntry(entry);
    }

    @Override
    public Object convert(Object obj) {
        // A null obj yields a new entry, and any object that is not a SynchroInfo throws
        // ClassCastException.
        return fillEntry((SynchroInfo) obj);
    }
}
