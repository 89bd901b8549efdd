/*
 * Adapter for a feed of books shared by other users, built on the OPDS feed adapter. Each row that
 * the base class does not mark as MORE becomes SHARED_BOOK. For each row, it looks up the sharing
 * member through the cloud share service using the entry's sharerId. It then loads that member's
 * avatar into the row and fills the author line with the member's display name. Finally, it picks
 * a download or sharing icon depending on whether the entry is downloadable.
 */
package com.ixrovel.android.home.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;

import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.adapters.OpdsEntryViewHolder;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;

public class SharedBookAdapter extends OpdsFeedRecyclerViewAdapter {

    /**
     * Taken from the application instance once, at construction, and used for every member lookup.
     */
    protected final CloudShareService shareService;
    protected Bitmap defaultAvatar;
    private Drawable downloadIcon;
    private Drawable sharingIcon;

    public SharedBookAdapter(MnoActivity activity, Context context, OpdsDocument feed, OpdsFeedRecyclerViewAdapter.FeedListener listener) {
        super(activity, context, feed, listener, false);
        sharingIcon = AppCompatResources.getDrawable(activity, R.drawable.sharing_icon_file);
        downloadIcon = AppCompatResources.getDrawable(activity, R.drawable.cloud_icon_download);
        shareService = activity.getApplicationInstance().getCloudShareService();
    }

    @Override
    protected ViewType viewTypeAt(int position) {
        // Keeps the base class's MORE decision and maps every other type to SHARED_BOOK.
        if (super.viewTypeAt(position) == ViewType.MORE) {
            return ViewType.MORE;
        }
        return ViewType.SHARED_BOOK;
    }

    /**
     * Returns null when the entry has no sharerId. Otherwise it returns whatever the share service
     * gives for that id.
     */
    protected final GroupMember findMember(OpdsEntry e) {
        if (e.sharerId == null) {
            return null;
        }
        return shareService.getMember(e.sharerId);
    }

    @Override
    protected void bindMember(OpdsEntryViewHolder vh, OpdsEntry entry) {
        if (vh.avatarView == null) {
            return;
        }

        GroupMember member = findMember(entry);

        // A new default drawable is fetched on every bind and handed to the avatar loader along
        // with the member, which may be null.
        Drawable defaultAvatar = AppCompatResources.getDrawable(context, R.drawable.default_avatar_icon);

        AvatarLoader.getInstance().loadAvatar(member, vh.avatarView, defaultAvatar);

        // With no member the author line is hidden. Otherwise it shows the by_pseudo string
        // formatted with the member's display name.
        ViewUtils.setVisible(vh.authorView, member != null);
        if (member != null) {
            ViewUtils.setText(vh.authorView, context.getString(R.string.by_pseudo, member.getDisplayName()));
        }
    }

    @Override
    protected void bindActionIcon(OpdsEntryViewHolder vh, OpdsEntry entry) {
        if (vh.actionView == null) {
            return;
        }
        // A downloadable entry gets downloadIcon, and any other entry gets sharingIcon.
        Drawable icon = entry.isDownloadable() ? downloadIcon : sharingIcon;
        Drawable drawable = icon;

        if (vh.actionView != null) {
            // The icon goes in the relative end slot. It therefore appears on the right in
            // left-to-right layouts and on the left in right-to-left layouts.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(vh.actionView, null, null, drawable, null);
        }
    }
}
