/*
 * Displays a navigation drawer whose items forward taps to a TabbedActivity and whose labels,
 * counters and item visibility the activity updates. setNavigationActionClient must run before any
 * click handler or update method, because those use the stored activity without a null check. The
 * view fields are filled by the matching view-binding class, which also attaches the click
 * listeners that call the handler methods here. Update methods pass the possibly-null fields to
 * ViewUtils helpers, except setNightMode, which checks its icon itself.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovel.android.utils.DisplaySettings;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public class GlobalNavigationView extends BaseGlobalNavigationView {

    /**
     * Null until setNavigationActionClient runs; every handler and the count updates dereference
     * it.
     */
    private TabbedActivity activity;

    /**
     * The binding class looks this up as a required view, so it is non-null after binding despite
     * the annotation.
     */
    @Nullable
    @BindView(R.id.home_item)
    View homeItem;

    @Nullable
    @BindView(R.id.webstore_item)
    View webstoreItem;

    @Nullable
    @BindView(R.id.settings_item)
    View settingsItem;

    @Nullable
    @BindView(R.id.theme_item)
    View themeItem;

    @Nullable
    @BindView(R.id.theme_icon)
    ImageView themeIcon;

    @Nullable
    @BindView(R.id.contacts)
    View contactsItem;

    @Nullable
    @BindView(R.id.counterView)
    TextView contactsCounterView;

    /**
     * Looked up with a plain findViewById during binding, so it stays null when the layout lacks
     * this id.
     */
    @Nullable
    @BindView(R.id.navdrawer_nb_books_btn)
    protected View navDrawerNbBooksBtn;

    @Nullable
    @BindView(R.id.navdrawer_nb_notes_btn)
    protected View navDrawerNbNotesBtn;

    @Nullable
    @BindView(R.id.navdrawer_notes_area)
    protected View navDrawerNotesArea;

    @Nullable
    @BindView(R.id.navdrawer_header_separator)
    protected View navDrawerHeaderSeparator;

    public GlobalNavigationView(Context context) {
        super(context);
    }

    public GlobalNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base class gets the client too, while this typed copy allows the TabbedActivity-only
     * calls below.
     */
    public void setNavigationActionClient(TabbedActivity activity) {
        super.setNavigationActionClient(activity);
        this.activity = activity;
    }

    /**
     * The annotation carries no ids; the binding class decides which view calls each handler, here
     * the books area.
     */
    @OnClick
    public void booksClicked() {
        activity.gotoLibrary();
    }

    @OnClick
    public void notesClicked() {
        activity.gotoNotebook();
    }

    @OnClick
    public void contactsClicked() {
        activity.contactsClicked();
    }

    @OnClick
    public void nightModeClicked() {
        activity.toggleNightMode();
    }

    @OnClick
    public void settingsClicked() {
        activity.gotoSettings();
    }

    @OnClick
    public void webstoreClicked() {
        activity.gotoBookstore();
    }

    @OnClick
    public void homeClicked() {
        activity.gotoHome();
    }

    public void setPendingContactsMenuItemVisible(boolean visible) {
        ViewUtils.setVisible(contactsItem, visible);
    }

    /**
     * The header separator is always hidden here, whatever the counts; the book and note count
     * texts change.
     */
    public void updateHeaderInfos(final int bookCount, final int noteCount) {
        ViewUtils.setText(navDrawerNbBooksBtn, TextFormatter.formatCount(activity, bookCount));
        ViewUtils.setText(navDrawerNbNotesBtn, TextFormatter.formatCount(activity, noteCount));

        ViewUtils.setVisible(navDrawerHeaderSeparator , false);

        // The theme item is shown only while theme switching is not disabled.
        final boolean hideDesCommentaires = DisplaySettings.isThemeSwitchDisabled();
        ViewUtils.setVisible(themeItem, !hideDesCommentaires);

        // refreshItem comes from the base class; it is made gone when there is no library
        // component or no service list, and otherwise shown only if at least one sync service is
        // enabled, so an empty list hides it.
        if (activity.getLibraryComponent() == null || activity.getLibraryComponent().getEnabledSyncServices() == null) {
            ViewUtils.setGone(refreshItem);
        } else {
            ViewUtils.setVisible(refreshItem, !activity.getLibraryComponent().getEnabledSyncServices().isEmpty());
        }
    }

    public void setHomeAccessVisible(boolean visible) {
        ViewUtils.setVisible(homeItem, visible);
    }

    public void setWebstoreAccessVisible(boolean visible) {
        ViewUtils.setVisible(webstoreItem, visible);
    }

    /**
     * In night mode the day icon is set, otherwise the night icon; the check is needed because the
     * icon is an optional view.
     */
    public void setNightMode(boolean nightMode) {
        if (themeIcon != null) {
            themeIcon.setImageResource(nightMode ? R.drawable.ic_menu_day : R.drawable.ic_menu_night);
        }
    }

    /**
     * This also overrides any visibility set by setPendingContactsMenuItemVisible: a count of 0
     * hides the contacts item, while 3 shows it with the formatted count.
     */
    public void updateContactRequestsCount(int contactRequestsCount) {
        ViewUtils.setVisible(contactsItem, contactRequestsCount > 0);
        ViewUtils.setText((View) contactsCounterView, TextFormatter.formatCount(activity, contactRequestsCount));
    }
}
