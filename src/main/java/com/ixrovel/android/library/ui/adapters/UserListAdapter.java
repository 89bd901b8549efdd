/*
 * Shows group members and groups as rows, each with a name and an avatar. The name is the display
 * name, or the email when there is none, with a member count added for groups. The current user is
 * shown with the me string instead. When selectable is set, the current user's row is disabled.
 * The fallback avatar drawables are loaded once per adapter from the dialog builder's context.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.SelectableListAdapter;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.GroupMember;

import java.util.List;

public class UserListAdapter extends SelectableListAdapter {

    /**
     * Fallback avatar for group rows.
     */
    private final Drawable groupIcon;

    /**
     * Fallback avatar for single members.
     */
    private final Drawable defaultAvatar;

    /**
     * Taken from dialogBuilder; used to build the me label.
     */
    private final Context context;

    /**
     * Also decides whether bindUserItem sets each row's enabled state.
     */
    private final boolean selectable;

    public UserListAdapter(@NonNull FormatSupplier viewFactory,
                           final LibraryActivity2 host, ActivityWrapper dialogBuilder,
                           @LayoutRes int itemLayout, final List users) {
        // The host argument is not forwarded: null goes to the main constructor, and rows are
        // selectable.
        this(viewFactory, null, dialogBuilder, itemLayout, users, true);
    }

    public UserListAdapter(@NonNull FormatSupplier<SelectionHandler<SelectableItem<GroupMember>>> viewFactory,
                           LibraryActivity2 host, final ActivityWrapper dialogBuilder,
                           @LayoutRes int itemLayout, final List<SelectableItem<GroupMember>> users, boolean selectable) {
        super(viewFactory, host, dialogBuilder, itemLayout, users);
        // dialogBuilder must be non-null, since its context is read here.
        this.context = dialogBuilder.getContext();
        this.selectable = selectable;
        this.defaultAvatar = AppCompatResources.getDrawable(context, R.drawable.default_avatar_icon);
        groupIcon = AppCompatResources.getDrawable(context, R.drawable.shared_group_icon);
        // Selection follows the selectable flag.
        selectionHandler.setSelectable(selectable);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The view type is ignored, so every row inflates the layout given to the constructor.
        final View v = inflater.inflate(layoutResId, parent, false);
        final UserViewHolder userRowViewHolder = new UserViewHolder(this, viewFactory, v, selectionHandler);
        ButterKnife.bind(userRowViewHolder, v);
        v.setTag(userRowViewHolder);
        return userRowViewHolder;
    }

    @Override
    public final void bindItem(@NonNull ViewHolder holder, int position) {
        bindUserItem((UserViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindUserItem((UserViewHolder) holder, position);
    }

    private void bindUserItem(UserViewHolder holder, int position) {
        super.bindItem(holder, position);

        // A null item leaves the row with only the base binding.
        final SelectableItem<GroupMember> item = (SelectableItem<GroupMember>) getItem(position);
        if (item != null) {
            final GroupMember member = item.item;
            final String memberName = member.getDisplayName() != null ? member.getDisplayName() : member.getEmail();

            // Example: a group named Team with 3 members shows Team (3), while the current user
            // shows only the me string, with no count.
            String memberCount = item.item.isGroup() ? " (" + item.item.getMembers().size() + ")" : "";
            holder.userNameView.setText(member.isMe() ? context.getString(R.string.me) : memberName + memberCount);
            if (selectable) {
                // When selectable, this runs on every bind, so a recycled row never stays disabled
                // after showing the current user. When not selectable, the enabled state is left
                // untouched.
                holder.root.setEnabled(!member.isMe());
            }

            // The local name shadows the field, and groups get the group icon as their fallback.
            final Drawable defaultAvatar = member.isGroup() ? groupIcon : UserListAdapter.this.defaultAvatar;
            AvatarLoader.getInstance().loadAvatar(member, holder.avatarView, defaultAvatar);
        }
    }

    /**
     * Marks this one item selected and redraws only its row; other selections are not cleared.
     */
    public final void selectItem(SelectableItem<GroupMember> i) {
        i.setSelected(true);
        refreshItem(i);
    }
}
