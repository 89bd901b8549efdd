/*
 * A lookup hook through which the member store resolves a uuid to a member.
 */
package com.ixrovel.cloud.share;

/**
 * Finds members by uuid for the member store (the share service, with its cache).
 */
public interface ShareListener {
    GroupMember getMemberById(Integer id);
}
