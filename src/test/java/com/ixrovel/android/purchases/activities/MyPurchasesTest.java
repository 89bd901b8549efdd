package com.ixrovel.android.purchases.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.opds.activities.OpdsHomeActivity;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's store purchases, listed from the cloud (the server's stand-in, reached through the
 * app's own address) and filtered by store from the side panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class MyPurchasesTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(MyPurchasesActivity screen) {
        List<String> titles = new ArrayList<>();
        for (Object item : screen.booksAdapter.getItems()) {
            titles.add(((PurchaseItem) item).getTitle());
        }
        return titles;
    }

    @Test
    public void purchasesListedThenFilteredByStore() {
        // the app started once (its services ready), then signed in
        Robolectric.buildActivity(MyPurchasesActivity.class).setup();
        idle();
        CloudService cloud = ((BookariApplication) RuntimeEnvironment.getApplication()).getCloudService();
        cloud.signup("alice1", "alice1@example.com", "secret1");
        serverRule.server.addPurchase("alice1", "Lektion 1", "Store A", "a-1");
        serverRule.server.addPurchase("alice1", "Lektion 2", "Store B", "b-2");
        cloud.storeSubscription(cloud.login("alice1", "secret1", null, null, null, null, null, null, null).subscription);

        MyPurchasesActivity screen = Robolectric.buildActivity(MyPurchasesActivity.class).setup().get();
        idle();
        assertEquals(List.of("Lektion 1", "Lektion 2"), titles(screen));

        RecyclerView filters = screen.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.listview);
        filters.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 600, 1200);
        List<String> stores = new ArrayList<>();
        for (Object filter : ((com.ixrovel.android.purchases.adapters.PurchasedFilterAdapter) filters.getAdapter()).getItems()) {
            stores.add(((PurchaseFilter) filter).storeName);
        }
        assertEquals(List.of(screen.getString(com.ixrovel.assimil.de.en_uk.german.R.string.show_all_books), "Store A", "Store B"), stores);

        filters.getChildAt(2).performClick();
        idle();
        assertEquals(List.of("Lektion 2"), titles(screen));
        filters.getChildAt(0).performClick();
        idle();
        assertEquals(List.of("Lektion 1", "Lektion 2"), titles(screen));
    }

    @Test
    public void purchasesOpenedFromTheCataloguesHome() {
        Robolectric.buildActivity(MyPurchasesActivity.class).setup();
        idle();
        CloudService cloud = ((BookariApplication) RuntimeEnvironment.getApplication()).getCloudService();
        cloud.signup("bob1", "bob1@example.com", "secret1");
        serverRule.server.addPurchase("bob1", "Lektion 3", "Store A", "a-3");
        serverRule.server.addPurchase("bob1", "Lektion 4", "Store A", "a-4");
        cloud.storeSubscription(cloud.login("bob1", "secret1", null, null, null, null, null, null, null).subscription);

        OpdsHomeActivity home = Robolectric.buildActivity(OpdsHomeActivity.class).setup().get();
        idle();
        ListView list = home.findViewById(R.id.listview);
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getItemAtPosition(position);
            if (row instanceof OpdsCollection && home.getString(R.string.my_purchases).equals(((OpdsCollection) row).title)) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
            }
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MyPurchasesActivity.class.getName(), opened.getComponent().getClassName());
        MyPurchasesActivity screen = Robolectric.buildActivity(MyPurchasesActivity.class, opened).setup().get();
        idle();
        assertEquals(List.of("Lektion 3", "Lektion 4"), titles(screen));
    }
}
