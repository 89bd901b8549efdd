/*
 * Abstract contract for storing cloud members and their relations, implemented over SQL tables by
 * CloudShareStore. runInTransaction lets a caller group several saves and deletes into one
 * transaction.
 */
package com.ixrovel.cloud.share;

import java.util.List;

/**
 * The stored cloud members (contacts, groups and the account holder) and their relations.
 */
public abstract class MemberStore {
    /** Resolves members through the share service's cache (set by it). */
    public ShareListener listener;
    /** The account holder's uuid. */
    public int myUuid;

    /**
     * In the database implementation, returns null when no member has the uuid.
     */
    public abstract GroupMember find(Integer uuid);

    public abstract List<GroupMember> findAll();

    public abstract void save(GroupMember member);

    public abstract void delete(Integer uuid);

    /** Saves the member and its relation to the owner. */
    public abstract void addRelation(GroupMember owner, GroupMember member, SharingUserRelation relation);

    /** Deletes every member. */
    public abstract void clearAll();

    /** Drops and creates the tables again (when clearAll failed). */
    public abstract void reset();

    public abstract void runInTransaction(Runnable runnable);
}
