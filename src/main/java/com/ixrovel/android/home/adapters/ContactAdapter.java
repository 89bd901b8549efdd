/*
 * Adapter variant that draws feed rows as contacts rather than books. Every position, including
 * one the parent would make a MORE row, becomes CONTACT. It reuses SharedBookAdapter's member
 * lookup but overrides the binding steps. These steps hide the action, avatar and author views,
 * show a member count only for groups, put a group icon before every title and clear the action
 * icon.
 */
package com.ixrovel.android.home.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.adapters.OpdsEntryViewHolder;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;

public final class ContactAdapter extends SharedBookAdapter {

    private final Drawable groupIcon;

    public ContactAdapter(MnoActivity activity, Context context, OpdsDocument feed, OpdsFeedRecyclerViewAdapter.FeedListener listener) {
        super(activity, context, feed, listener);
        defaultAvatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar_icon);
        groupIcon = AppCompatResources.getDrawable(activity, R.drawable.list_group_icon_round);
    }

    @Override
    protected final ViewType viewTypeAt(int position) {
        // Position is ignored, so unlike the parent this adapter never produces a MORE row type.
        return ViewType.CONTACT;
    }

    @Override
    protected final void bindMember(OpdsEntryViewHolder vh, OpdsEntry entry) {
        // A row whose layout has no avatar view is left unbound, including its count and author
        // views.
        if (vh.avatarView == null) {
            return;
        }

        GroupMember member = findMember(entry);

        ViewUtils.setGone(vh.actionView);
        ViewUtils.setGone(vh.avatarView);

        // A null member, which comes from a missing sharerId or a null lookup result, is treated
        // as not a group.
        boolean isGroup = member != null && member.isGroup();
        ViewUtils.setVisible(vh.countView, isGroup);
        if (isGroup) {
            // The count shown is the group's member count.
            ViewUtils.setText(vh.countView, "" + entry.memberCount.intValue());
        }

        ViewUtils.setGone(vh.authorView);
    }

    @Override
    protected final void bindTitleIcon(OpdsEntryViewHolder vh) {
        if (vh.titleView != null) {
            // The same group icon is placed before every title, whether or not the entry is a
            // group.
            vh.titleView.setCompoundDrawablesWithIntrinsicBounds(groupIcon, null, null, null);
        }
    }

    @Override
    protected final void bindActionIcon(OpdsEntryViewHolder vh, OpdsEntry entry) {
        if (vh.actionView == null) {
            return;
        }
        // Clears all four compound drawables, so no download or sharing icon from the parent's
        // binding remains.
        vh.actionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
