/*
 * Shows a dialog of group members a document can be shared with and writes the user's choice back.
 * With group sync on, the list holds the user plus the distinct known peer of each share, sorted
 * by member order. Members the presenter already has selected are checked after the panel is
 * shown. Each selection change replaces the presenter's selected members with the checked ones.
 * With group sync off no dialog appears.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;

import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.ui.adapters.UserListAdapter;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.DialogListPanel;
import com.ixrovel.android.library.view.ListPanel;
import com.ixrovel.android.reader.presenters.GroupSharePresenter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.cloud.share.ShareEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ShareUsersDialog {
  private final ActivityWrapper activity;
  /**
   * Set from outside, and it must be set before showSharingUsers runs.
   */
  GroupSharePresenter presenter;
  final Context context;

  public final void showSharingUsers() {
    List<SelectableItem> memberList = new ArrayList<>();
    // Tracks members already listed, so a peer with several shares appears once; this relies on
    // GroupMember equality.
    Set<GroupMember> addedMembers = new HashSet<>();

    if (presenter.isGroupSyncEnabled()) {
      memberList.add(new SelectableItem(GroupMember.ME));
      for (ShareEntry group : presenter.getGroups()) {
        // The other side of each share (its owner, or the recipient of one of ours); unknown members are skipped.
        GroupMember member = presenter.findMember(group.getPeerId());
        if (member != null && addedMembers.add(member)) {
          memberList.add(new SelectableItem(member));
        }
      }
    }

    // True only when group sync is on, since ME is then always added; otherwise nothing is shown.
    if (memberList.size() > 0) {
      List<SelectableItem> sortedMembers = new ArrayList<>(memberList);
      Collections.sort(sortedMembers, (java.util.Comparator) SelectableItem.byItem(GroupMember.COMPARATOR));
      DialogListPanel panel = DialogListPanel.createDialog(activity);
      UserListAdapter adapter = new UserListAdapter(panel.getHandlerFactory(), null, activity, R.layout.user_list_item, sortedMembers);

      panel.dialogMode = true;
      // The title gets the member count, for example 4 for the user plus three peers.
      ListPanel panelBase = panel.setTitle(R.string.sharing_users_popup_title, Integer.valueOf(sortedMembers.size()))
          .setPositiveLabel(R.string.ok_label);

      panelBase.layoutResId = R.layout.dialog_selectable_list;
      // The adapter is given here directly, so the panel is told not to refresh it when attached.
      panelBase.updateOnAttach = false;
      panelBase.adapter = adapter;
      UserSelectionListener selectionListener = new UserSelectionListener((byte) 0);
      panelBase.setCallback(selectionListener).show();

      // Pre-select the members that already share this document
      Set<GroupMember> selectedMembers = presenter.getSelectedMembers();
      Iterator<SelectableItem> i = sortedMembers.iterator();
      while (i.hasNext()) {
        SelectableItem user = i.next();
        // The test is on the wrapped member, so the presenter's set must hold members equal to
        // those from findMember.
        if (selectedMembers.contains(user.item)) {
          adapter.selectItem(user);
        }
      }
    }
  }

  public ShareUsersDialog(ActivityWrapper activityWrapper) {
    this.activity = activityWrapper;
    this.context = activityWrapper.getContext();
  }

  /**
   * A non-static inner class, so its callback can reach this dialog's presenter.
   */
  private final class UserSelectionListener implements ListPanel.PanelCallback<SelectableItem<GroupMember>> {

    @Override
    public final void onClose() {
    }

    @Override
    public final void onSelectionChanged(Collection<SelectableItem<GroupMember>> selectedUsers, boolean z) {
      List<GroupMember> members = new ArrayList<>();
      Iterator<SelectableItem<GroupMember>> i = selectedUsers.iterator();
      while (i.hasNext()) {
        members.add(i.next().item);
      }
      presenter.setSelectedMembers(members);
    }

    /**
     * The byte argument is not used; this only delegates to the no-argument constructor.
     */
    UserSelectionListener(byte b) {
      this();
    }

    private UserSelectionListener() {
    }
  }
}
