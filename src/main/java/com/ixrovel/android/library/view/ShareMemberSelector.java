/*
 * Holds what is needed to pick group members for sharing: the activity, the share service, and a
 * callback that receives the chosen members and supplies member ids. Its inner panel callback
 * turns the checked list items into the member list passed to that callback.
 */
package com.ixrovel.android.library.view;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ShareMemberSelector {

    public final MnoActivity activity;
    public final CloudShareService shareService;
    public final MemberCallback memberCallback;

    public ShareMemberSelector(MnoActivity activity, CloudShareService shareService, MemberCallback memberCallback) {
        this.activity = activity;
        this.shareService = shareService;
        this.memberCallback = memberCallback;
    }

    public interface MemberCallback {

        void onMembersSelected(List<GroupMember> selectedMembers);

        List<Integer> getMemberIds();

    }

    public final class MemberSelectionListener implements ListPanel.PanelCallback<SelectableItem<GroupMember>> {

        @Override
        public final void onSelectionChanged(Collection<SelectableItem<GroupMember>> checkedItems, boolean createShelf) {
            // Each checked entry adds itself followed by its own members, so a group with 3
            // members yields 4 entries. A member found in two checked groups is added twice.
            List<GroupMember> members = new ArrayList<GroupMember>();
            for (SelectableItem<GroupMember> item : checkedItems) {
                members.add(item.item);
                for (GroupMember member : item.item.getMembers()) {
                    members.add(member);
                }
            }
            memberCallback.onMembersSelected(members);
        }

        @Override
        public final void onClose() {
        }

    }

}
