/*
 * Runs the app's navigation drawer, whose header shows the user's avatar and last sync time along
 * with catalogs and refresh entries. Its view fields are filled by
 * BaseGlobalNavigationView_ViewBinding. Click handlers forward to the MnoActivity given to
 * setNavigationActionClient, so that client must be set before the first click. updateLastSync and
 * setAvatarInfo read the account state from the application's CloudService on every call. The
 * other public methods toggle the catalogs entry and switch the refresh icon.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.config.defaults.AppDefaults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
public class BaseGlobalNavigationView extends NavigationView {

    @Nullable
    @BindView(R.id.avatar_drawer)
    protected ImageView avatarView;

    /**
     * Null until setNavigationActionClient runs; every click handler dereferences it.
     */
    MnoActivity actionClient;

    @Nullable
    @BindView(R.id.catalogs_item)
    View catalogsItem;
    @Nullable
    @BindView(R.id.refresh_icon)
    ImageView refreshIcon;
    @Nullable
    @BindView(R.id.refresh_item)
    View refreshItem;
    @Nullable
    @BindView(R.id.navdrawer_last_sync)
    protected View navDrawerLastSync;

    @Nullable
    @BindView(R.id.synchro_area)
    protected View synchroArea;

    public BaseGlobalNavigationView(Context context) {
        super(context);
    }

    public BaseGlobalNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGlobalNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNavigationActionClient(MnoActivity actionClient) {
        this.actionClient = actionClient;
    }

    @OnClick
    public void avatarClicked() {
        actionClient.avatarClicked();
    }

    @OnClick
    public void catalogsClicked() {
        if (StringUtils.isNotEmpty("https://catalog.example/opdsFeed/home?store=main-store")) {
            // Catalog navigation is deferred until the drawer has finished closing.
            actionClient.runAfterDrawerClose(() -> actionClient.gotoCatalogs());
        } else {
            String[] defaultFolders = AppDefaults.defaultFolders;
            actionClient.gotoCatalogs();
        }
    }

    @OnClick
    public void refreshClicked() {
        actionClient.synchronize(true);
    }

    public void updateLastSync() {
        // Stays empty when the account is valid but there is no recorded sync or sync is disabled,
        // which blanks the label.
        String dateText = "";
        CloudService cloudService = BookariApplication.getInstance().getCloudService();
        if (cloudService.getAccount().isValid()) {
            // A stored value of 0 means no sync has been recorded, so no date is built.
            long lastSyncDate = cloudService.config.preferences.getLong("cloudLastSyncDate", 0);
            Date lastSyncDateTime;
            if (lastSyncDate != 0) {
                lastSyncDateTime = new Date(lastSyncDate);
            } else {
                lastSyncDateTime = null;
            }
            if ((lastSyncDateTime != null) && cloudService.isSyncEnabled()) {
                // The locale's medium date plus short time format is cast to SimpleDateFormat so
                // its pattern can be edited.
                SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat
                        .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
                String dateTimePattern = dateFormat.toPattern();
                // Drops the year field together with the non-letter separators around it,
                // replacing them with one space. For example, "MMM d, y h:mm a" becomes "MMM d
                // h:mm a". Apostrophes are excluded from the separator class, so quoted literal
                // text is not eaten.
                dateTimePattern = dateTimePattern.replaceAll("[^\\p{Alpha}']*y+[^\\p{Alpha}']*", " ");
                dateFormat.applyPattern(dateTimePattern);
                dateText = getContext().getString(R.string.sync_last_date, dateFormat.format(lastSyncDateTime));
            }
        } else {
            // With no valid account, the label becomes a sign-in prompt instead of a date.
            dateText = getContext().getString(R.string.signin_label);
        }
        ViewUtils.setText(navDrawerLastSync, dateText);
    }

    public void setCatalogsAccessVisible(boolean visible) {
        ViewUtils.setVisible(catalogsItem, visible);
    }

    public void updateRefreshIcon(boolean isOnlineListMode) {
        // The icon is optional in the layout, so a missing view skips both the drawable swap and
        // the tint.
        if (refreshIcon != null) {
            // In online list mode the refresh slot shows an info icon; otherwise it shows the
            // refresh icon.
            Drawable d = AppCompatResources.getDrawable(getContext(), isOnlineListMode ? R.drawable.ic_menu_info : R.drawable.ic_menu_refresh);
            refreshIcon.setImageDrawable(d);
            // The tint is applied after the new drawable is set and uses the theme's text color.
            ViewUtils.tint(refreshIcon, ViewUtils.getThemeColor(getContext(), R.attr.text_color));
        }
    }

    public void setAvatarInfo() {
        if (avatarView == null) {
            return;
        }
        // The avatar's current size is passed to the loader so the image can be sized to the view.
        Rect viewSize = ViewUtils.getViewSize(avatarView);

        CloudService cloudService = BookariApplication.getInstance().getCloudService();

        // Signed-in users get a generic avatar as the placeholder; others get a sign-in avatar.
        Drawable defaultAvatar = AppCompatResources.getDrawable(getContext(), cloudService.getAccount().isValid() ? R.drawable.default_avatar_icon
                : R.drawable.nav_drawer_avatar_signin);
        GroupMember currentUser = cloudService.getAccount().getUser();
        AvatarLoader.loadAvatarIntoView(getContext(), currentUser, avatarView, defaultAvatar, viewSize);
    }
}
