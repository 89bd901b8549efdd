/*
 * User list for the share popup. Its rows always use R.layout.user_list_item, the itemLayout
 * argument is unused and no host is set.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.cloud.share.CloudSharePopup;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.DialogListPanel;
import com.ixrovel.android.library.view.ItemViewFactory;
import com.ixrovel.android.library.view.SelectionHandler;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.GroupMember;

import java.util.List;

public final class SharedUserListAdapter extends UserListAdapter {

    public SharedUserListAdapter(CloudSharePopup cloudSharePopup, DialogListPanel<SelectableItem<GroupMember>> dialogListPanel, @NonNull FormatSupplier<SelectionHandler<SelectableItem<GroupMember>>> viewFactory, ActivityWrapper dialogBuilder,
                                 @LayoutRes int itemLayout, List<SelectableItem<GroupMember>> users) {
        // Goes through the shorter UserListAdapter constructor, so rows are selectable and the
        // current user's row is disabled.
        super(viewFactory, null, dialogBuilder, R.layout.user_list_item, users);
        // Replaces the given view factory with one tied to the share popup, the list panel and
        // refreshAll. Holders read this field when they are created, so every later holder gets
        // the new factory.
        ItemViewFactory viewFactory1 = new ItemViewFactory(cloudSharePopup, this::refreshAll, dialogListPanel.getPanel());
        this.viewFactory = viewFactory1;
    }
}
