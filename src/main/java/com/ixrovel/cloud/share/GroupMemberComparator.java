/*
 * Orders members with natural ordering, placing a null first argument before any non-null one and
 * treating two nulls as equal.
 */
package com.ixrovel.cloud.share;

import java.util.Comparator;

final class GroupMemberComparator implements Comparator<GroupMember> {

    static final Comparator<GroupMember> INSTANCE = new GroupMemberComparator();

    @Override
    public final int compare(GroupMember o1, GroupMember o2) {
        return o1 == null ? (o2 == null ? 0 : -1) : o1.compareTo(o2);
    }

    private GroupMemberComparator() {
    }

}
