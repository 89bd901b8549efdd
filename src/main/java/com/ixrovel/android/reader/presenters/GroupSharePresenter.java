/*
 * Tracks which group members' annotations count as shared when a book is synced through the cloud
 * share service. ensureMeSelected adds GroupMember.ME whenever the selection is empty, and
 * selectMembersByUuid re-adds ME after clearing. isSharedWith lazily expands the selection into a
 * uuid set that includes members of selected groups. Every selection change nulls that cache, so
 * the next call rebuilds it. The book's active share list is loaded on first use and replaced by
 * reloadGroups.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.ReaderFeatures;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.ShareEntry;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GroupSharePresenter extends BasePresenter {

    public final CloudShareService groupManager;

    public String meLabel;

    /**
     * Cached active shares for the book. It is null until getGroups or reloadGroups loads it.
     */
    private List<ShareEntry> groups;

    /**
     * Called by setSelectedMembers when the selection really changes, so it must be non-null by
     * then.
     */
    GroupListener listener;

    private Set<GroupMember> selectedMembers;

    /**
     * Lazy cache built by isSharedWith. Null means the cache must be rebuilt, and each selection
     * change sets it back to null.
     */
    private Set<Integer> selectedUuids;

    protected GroupSharePresenter(ReaderPresenter presenterA) {
        super(presenterA);
        this.meLabel = getStrings().getString(R.string.me);
        this.groupManager = getLibrary().getCloudShareService();
    }

    public final void reloadGroups() {
        // Replaces the cache unconditionally, whereas getGroups loads only when the cache is null.
        groups = groupManager.getActiveBookShares(getBookInfos());
    }

    public final boolean isGroupSyncEnabled() {
        // All three conditions must hold: the feature flag is on, the book is in SYNC state and
        // the cloud is connected.
        return ReaderFeatures.isGroupSharingEnabled() && (getBookInfos().getSynchroState() == SynchroState.SYNC)
                && getCloud().isConnected();
    }

    public final boolean hasGroupMembers() {
        return isGroupSyncEnabled() && (!getGroups().isEmpty());
    }

    public final synchronized Set<GroupMember> getSelectedMembers() {
        ensureMeSelected();
        return selectedMembers;
    }

    /**
     * Makes two repairs. A null set is created, and an empty set gets ME, so getSelectedMembers
     * never returns an empty set. Each repair also drops the uuid cache.
     */
    private synchronized void ensureMeSelected() {
        if (selectedMembers == null) {
            this.selectedMembers = new HashSet<>();
            this.selectedUuids = null;
        }
        if (selectedMembers.size() == 0) {
            this.selectedMembers.add(GroupMember.ME);
            this.selectedUuids = null;
        }
    }

    /**
     * Rebuilds the selection as ME plus the member of each active share whose recipient id is in
     * uuids. Example: shares for recipients 5 and 7 with uuids {7} give {ME, member 7}. When the
     * cloud is disconnected, only ME remains.
     */
    synchronized void selectMembersByUuid(Collection<Integer> uuids) {
        ensureMeSelected();
        this.selectedUuids = null;
        // clear current selection
        this.selectedMembers.clear();
        // add me!
        this.selectedMembers.add(GroupMember.ME);
        // Now we load selected groups only
        if (getCloud().isConnected()) {
            for (ShareEntry group : getGroups()) {
                if (uuids.contains(group.getRecipientId())) {
                    GroupMember member = this.groupManager.getMember(group.getRecipientId());
                    this.selectedMembers.add(member);
                }
            }
        }
    }

    public final synchronized void setSelectedMembers(Collection<GroupMember> newMembers) {
        ensureMeSelected();
        // If the new collection holds the same elements as the current set, nothing changes and
        // the listener is not called.
        if (!CollectionUtils.sameElements(selectedMembers, newMembers)) {
            this.selectedUuids = null;
            this.selectedMembers.clear();
            this.selectedMembers.addAll(newMembers);
            GroupListener groupListener = this.listener;
            new ArrayList<>(newMembers);
            groupListener.onGroupsChanged();
        }
    }

    /**
     * Collects only the selected members' own uuids, without expanding groups as isSharedWith
     * does.
     */
    final Set<Integer> getSelectedUuids() {
        Set<Integer> result = new HashSet<>();
        for (GroupMember member : getSelectedMembers()) {
            if (member != null) {
                result.add(member.getUuid());
            }
        }
        return result;
    }

    public final List<ShareEntry> getGroups() {
        if (this.groups == null) {
            this.groups = groupManager.getActiveBookShares(getBookInfos());
        }
        return groups;
    }

    public final GroupMember findMember(Integer uuid) {
        return groupManager.getMember(uuid);
    }

    public final void refreshPanel() {
        getReaderView().syncWithCloud();
    }

    /**
     * Returns true if the supplied annotation should be shared with selected group.
     *
     * @param annotation the annotation
     * @return true if corresponding annotation should be shared
     */
    public final synchronized boolean isSharedWith(Annotation annotation) {
        // The cache holds each selected member's uuid, the uuid of every non-ME member of a
        // selected group, and 0 and null. Example: a selection {ME, group G with members ME and A}
        // gives {ME's uuid, G's uuid, A's uuid, 0, null}. An annotation owned by A, or with owner
        // 0 or null, then matches.
        if (this.selectedUuids == null) {
            ensureMeSelected();
            // create uuids from members
            this.selectedUuids = new HashSet<>();
            for (GroupMember member : this.selectedMembers) {
                if (member != null) {
                    selectedUuids.add(member.getUuid());
                    // treat group as both members and group
                    if (member.isGroup()) {
                        for (GroupMember alat : member.getMembers()) {
                            if (!alat.isMe()) {
                                selectedUuids.add(alat.getUuid());
                            }
                        }
                    }
                }
            }
            // both 0 and null are accepted as well
            selectedUuids.add(0);
            selectedUuids.add(null);
        }
        // true if match
        return selectedUuids.contains(annotation.ownerId);
    }

    /**
     * Notify view of group change.
     *
     */
    public interface GroupListener {
        void onGroupsChanged();
    }
}
