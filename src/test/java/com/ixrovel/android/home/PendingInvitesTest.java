/*
 * Runs the app against the cloud server that CloudServerRule provides, and checks the screen of
 * pending book shares, the screen of pending contact requests, and the contact list of the share
 * popup. setUp starts the home screen, signs up two accounts, and has the app keep the
 * subscription of the second account's login; the first account then acts through the server rule
 * or through its own SyncDevice. Helpers lay the list out at a fixed size so that its rows exist
 * as child views. They read each row's title from its OpdsEntry tag and find accept or decline
 * buttons by the rel of the link in each button's EntryTag.
 */
package com.ixrovel.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.cloud.share.CloudSharePopup;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.sync.DefaultSubscriptionSync;
import com.ixrovel.sync.SyncDevice;
import com.ixrovel.sync.SyncListener;
import com.ixrovel.sync.config.SyncConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account's contacts and the invites of other accounts, on the screens that list them from the
 * cloud (the server's stand-in, reached through the app's own address): books shared with the
 * account accepted or declined, contact requests accepted, and the contacts offered by the share
 * popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class PendingInvitesTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    private CloudService cloud;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The home screen is set up and idled first, and only then is the cloud service read from
        // the application.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        cloud = ((BookariApplication) RuntimeEnvironment.getApplication()).getCloudService();
        cloud.signup("bobby1", "bobby1@example.com", "secret1");
        cloud.signup("alice1", "alice1@example.com", "secret1");
        // Only the user name and password are given to login; the subscription it returns is
        // stored in the app's cloud service, and the screens opened later list the pending items
        // of this account.
        cloud.storeSubscription(cloud.login("alice1", "secret1", null, null, null, null, null, null, null).subscription);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the screen, laid out. */
    private static RecyclerView list(PendingSharesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.book_gridview);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildCount would stay 0. Exact specs of 1080 by 1920 give the rows room to be
        // created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The entries the screen lists, by their titles. */
    private static List<String> titles(PendingSharesActivity screen) {
        RecyclerView list = list(screen);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tag is the OpdsEntry it shows.
            titles.add(((OpdsEntry) list.getChildAt(i).getTag()).getTitle());
        }
        // Requiring the child count to equal the adapter's item count makes the titles cover the
        // whole list, not just the visible part of it.
        assertEquals(titles.size(), list.getAdapter().getItemCount());
        return titles;
    }

    /** The button of the row for the link's rel (accept or decline). */
    private static Button button(PendingSharesActivity screen, int row, String rel) {
        List<View> found = new ArrayList<>();
        // Buttons are gathered by walking the row's view tree, and one matches when its EntryTag's
        // acquisition link has the wanted rel; with no match, the test fails with an
        // AssertionError.
        collectButtons(list(screen).getChildAt(row), found);
        for (View v : found) {
            if (rel.equals(((EntryTag) v.getTag()).acquisition.rel)) {
                return (Button) v;
            }
        }
        throw new AssertionError("no " + rel + " button");
    }

    private static void collectButtons(View view, List<View> found) {
        // A tagged Button ends the descent, and other views are searched only when they are
        // ViewGroups.
        if (view instanceof Button && view.getTag() instanceof EntryTag) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectButtons(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void sharedBooksAcceptedAndDeclined() {
        // two books of bobby1's own device, synced to his account and shared with alice1
        SyncDevice owner = new SyncDevice("bobby");
        // The sync plan is switched on for the owning account on the server before that account's
        // device logs in and syncs.
        serverRule.server.setSyncPlan("bobby1", true);
        owner.cloud.storeSubscription(owner.cloud.login("bobby1", "secret1", null, null, null, null, null, null, null).subscription);
        for (String title : List.of("Lektion 7", "Lektion 8")) {
            BookInfos book = new BookInfos();
            book.setTitle(title);
            book.setFilePath("/sdcard/Books/" + title + ".epub");
            book.setCreated(new Date());
            book.setLastAccess(new Date());
            book.setLastEdit(new Date());
            owner.books.save(book);
        }
        // A single sync sends the device's two books to its account before they are shared. The
        // listener proxy answers false to every boolean callback and null to all others.
        new DefaultSubscriptionSync(new SyncConfig(owner.app, owner.cloud, false)).sync(owner.cloud.getSubscription(), (SyncListener) Proxy.newProxyInstance(
                SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        // Each book is shared by its id as it reads after the sync.
        for (BookInfos book : owner.books.getAllBookInfos()) {
            serverRule.server.shareBook("bobby1", "alice1", book.getId());
        }
        // openPendingShares only records a started intent under Robolectric, so the test builds
        // that intent's activity itself.
        home.openPendingShares();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PendingSharesActivity screen = Robolectric.buildActivity(PendingSharesActivity.class, intent).setup().get();
        idle();
        assertEquals(List.of("Lektion 7", "Lektion 8"), titles(screen));

        // Accepting the first row shows the success toast and removes that row; the remaining book
        // moves up to row 0, which is why the decline also targets row 0.
        button(screen, 0, "accept").performClick();
        idle();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.share_accept_success)));
        assertEquals(List.of("Lektion 8"), titles(screen));

        button(screen, 0, "decline").performClick();
        idle();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.share_decline_success)));
        assertTrue(titles(screen).isEmpty());
        // the list changed: the home screen that opened it is told so
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void contactRequestAcceptedFromTheDrawer() {
        serverRule.server.requestContact("bobby1", "alice1");
        home.contactsClicked();
        idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PendingContactsActivity.class.getName(), intent.getComponent().getClassName());
        PendingContactsActivity screen = Robolectric.buildActivity(PendingContactsActivity.class, intent).setup().get();
        idle();
        // The request appears as one entry titled with the requesting account's name.
        assertEquals(List.of("bobby1"), titles(screen));

        button(screen, 0, "accept").performClick();
        idle();
        assertTrue(titles(screen).isEmpty());
        // After the accept, the first page (page 0) of the share service's contacts holds exactly
        // one contact.
        assertEquals(1, ((BookariApplication) screen.getApplication()).getCloudShareService().getContactsPage(0).first.size());
    }

    @Test
    public void contactsListedInTheSharePopup() {
        // makeContacts links the two accounts on the server directly, with no request to accept.
        serverRule.server.makeContacts("alice1", "bobby1");
        BookariApplication app = (BookariApplication) home.getApplication();
        BookInfos book = new BookInfos();
        book.setTitle("Lektion 1");
        // The popup is shown for an unsaved book, with an empty callback.
        CloudSharePopup.show(home, app.getCloudShareService(), app.getLibraryManager(), book, () -> { });
        idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.invite).getVisibility());
        // All the text of the popup's view tree is joined into one string, one line per TextView,
        // and it is also used as the failure message.
        String texts = texts(popup.getWindow().getDecorView());
        assertTrue(texts, texts.contains("bobby1"));
    }

    /**
     * The walk is depth-first; Buttons and EditTexts are TextViews, so their text is included as
     * well.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
