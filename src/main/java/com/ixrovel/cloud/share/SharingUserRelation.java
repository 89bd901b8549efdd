/*
 * CloudShareStore.addRelation writes a constant's id into the relation column of
 * cloud_member_relation.
 */
package com.ixrovel.cloud.share;

/**
 * How a member stands to the account holder; {@link #id} is the stored value.
 */
public enum SharingUserRelation {
    CONTACT(1),
    PENDING_CONTACT(2);

    public final int id;

    SharingUserRelation(int id) {
        this.id = id;
    }
}
