/*
 * Round-trips display options through DisplayOptionsSqlDao, checking the crop area, the absent
 * viewport and the view after insert, the viewport after update, and that deleting the same id
 * twice gives false the second time. It then saves a bookstore through ReaderServices and finds it
 * by id, by a list of URLs, by uuid and by name regardless of case. Finally it stores a DRM
 * account linked to that store and reads the account back with its license ids.
 */
package com.hw.cookie.ebookreader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.dao.StoreDao;
import com.hw.cookie.ebookreader.dao.StoreDrmAccountDao;
import com.hw.cookie.ebookreader.model.BookStore;
import com.hw.cookie.ebookreader.model.StoreDrmAccount;
import com.hw.cookie.ebookreader.model.displayoptions.Area;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Display options, bookstores and store DRM accounts written and read back. */
@RunWith(RobolectricTestRunner.class)
public class StoreDaoTest {

    private final LibraryDbRule library = new LibraryDbRule();

    @Test
    public void displayOptionsRoundTrip() {
        DisplayOptionsSqlDao dao = new DisplayOptionsSqlDao(library.db);
        DisplayOptions options = new DisplayOptions();
        options.fontSize = 14;
        options.oddCropArea = new Area(10, 20, 30, 40);
        options.view = DisplayView.ARTICLE;
        // insert fills options.id, which the lookups below rely on.
        assertTrue(dao.insert(options));

        DisplayOptions read = dao.findById(options.id);
        assertEquals(14, read.fontSize);
        assertEquals(30, read.oddCropArea.right);
        // A viewport that was never set reads back as null.
        assertNull(read.viewport);
        assertEquals(DisplayView.ARTICLE, read.view);

        options.viewport = new Area(1, 2, 3, 4);
        assertTrue(dao.update(options));
        assertEquals(4, dao.findById(options.id).viewport.bottom);
        assertTrue(dao.delete(options.id));
        // The row is already gone, so the second delete reports false.
        assertFalse(dao.delete(options.id));
    }

    @Test
    public void storesAndTheirDrmAccounts() {
        ReaderServices services = new ReaderServices();
        services.store = new StoreDao(library.db);
        BookStore store = new BookStore();
        store.name = "Buchladen";
        store.url = "https://shop.example";
        store.uuid = 7;
        services.saveBookStore(store);

        assertSame(store, services.findBookStore(store.id));
        // One matching URL among those given is enough; the first URL matches no store.
        assertSame(store, services.findBookStore("https://other.example", "https://shop.example"));
        // getBookStore looks the store up by its uuid, 7, not by its local id.
        assertEquals("Buchladen", services.getBookStore(7).name);
        // findByName ignores case, so the upper-case name finds the same row.
        assertEquals(store.id, services.store.findByName("BUCHLADEN").id);

        StoreDrmAccountDao accounts = new StoreDrmAccountDao(library.db);
        StoreDrmAccount account = new StoreDrmAccount();
        account.drm = DRM.LCP;
        account.drmVendor = "vendor";
        account.username = "anna";
        account.storeId = store.id;
        // The license ids are stored as one JSON array string and read back as the list
        // drmLicenseIdList.
        account.drmLicenseIds = "[\"lic-1\",\"lic-2\"]";
        accounts.save(account);
        // The account is found by its DRM, vendor, user name and store id together.
        StoreDrmAccount read = accounts.find(DRM.LCP, "vendor", "anna", store.id);
        assertEquals(account.id, read.id);
        assertEquals(Arrays.asList("lic-1", "lic-2"), read.drmLicenseIdList);
    }
}
