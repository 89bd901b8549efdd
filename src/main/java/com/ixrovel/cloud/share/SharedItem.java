package com.ixrovel.cloud.share;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * One share between its owner and a recipient. localId is the stored row and remoteId is the
 * server id, which merging matches on.
 */
public class SharedItem {

    public String name;

    protected Integer localId;

    protected Integer remoteId;

    protected Integer ownerId;

    protected Integer recipientId;

    protected Integer version;

    protected Integer deletedAt;

    protected SynchroType synchroType;

    protected int syncRevision;

    protected GroupMember member;

    GroupMember peer;
    /**
     * @return the localId
     */
    public final Integer getLocalId() {
        return localId;
    }

    /**
     * @param localId the localId to set
     */
    public final void setLocalId(Integer localId) {
        this.localId = localId;
    }

    /**
     * @return the remoteId
     */
    public final Integer getRemoteId() {
        return remoteId;
    }

    /**
     * @param remoteId the remoteId to set
     */
    public final void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * @return the ownerId
     */
    public final Integer getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId the ownerId to set
     */
    public final void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return the recipientId
     */
    public final Integer getRecipientId() {
        return recipientId;
    }

    /**
     * @param recipientId the recipientId to set
     */
    public final void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * @return the version
     */
    public final Integer getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public final void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * @return the deletedAt
     */
    public final Integer getDeletedAt() {
        return deletedAt;
    }

    /**
     * @param deletedAt the deletedAt to set
     */
    public final void setDeletedAt(Integer deletedAt) {
        this.deletedAt = deletedAt;
    }

    public final SynchroType getSynchroType() {
        return synchroType;
    }

    public final void setSynchroType(SynchroType synchroType) {
        this.synchroType = synchroType;
    }

    public final int getSyncRevision() {
        return syncRevision;
    }

    public final void setSyncRevision(int syncRevision) {
        this.syncRevision = syncRevision;
    }

    /**
     * @return true if it is active now
     */
    public final boolean isActive() {
        return !isPending();
    }

    /**
     * @return true if it is pending
     */
    public final boolean isPending() {
        return deletedAt == null;
    }

    public final void setMember(GroupMember member) {
        this.member = member;
    }

    /**
     * The peer is the recipient when the signed-in user owns the share, or when the recipient is
     * not the user and the linked member is a group; otherwise it is the owner.
     */
    public final Integer getPeerId() {
        final boolean outgoing = GroupMember.isMe(ownerId) || !GroupMember.isMe(recipientId) && member != null && member.isGroup();
        return outgoing ? recipientId : ownerId;
    }

    /**
     * Copies only recipientId and deletedAt, and returns true if either one changed, which tells
     * the caller to save again.
     */
    public final boolean mergeFrom(ShareEntry shareEntry) {
        boolean changed = false;
        if (!ContextHelper.areEqual(recipientId, shareEntry.recipientId)) {
            recipientId = shareEntry.recipientId;
            changed = true;
        }
        if (!ContextHelper.areEqual(deletedAt, shareEntry.deletedAt)) {
            deletedAt = shareEntry.deletedAt;
            changed = true;
        }
        return changed;
    }

}
