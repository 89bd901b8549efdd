/*
 * Orders members with email-only entries (isEmail) first. Two members of the same kind fall back
 * to GroupMember's own compareTo. The share dialog sorts its list through the singleton INSTANCE.
 */
package com.ixrovel.android.cloud.share;

import com.ixrovel.cloud.share.GroupMember;

import java.util.Comparator;

final class MemberComparator implements Comparator<GroupMember> {
    static final Comparator<GroupMember> INSTANCE = new MemberComparator();

    @Override
    public final int compare(GroupMember groupMember, GroupMember otherMember) {
        GroupMember first = groupMember;
        GroupMember second = otherMember;
        if (first.isEmail() && !second.isEmail()) {
            return -1;
        }
        if (first.isEmail() || !second.isEmail()) {
            return first.compareTo(second);
        }
        return 1;
    }

    private MemberComparator() {
    }
}
