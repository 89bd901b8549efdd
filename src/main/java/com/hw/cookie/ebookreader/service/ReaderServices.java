/*
 * Implements store lookup and saving over two public DAO fields, which must be assigned before
 * use. The id and URL lookups first make the DAO load its storesById cache and then read that
 * cache. UUID lookup and saving are passed straight to the DAO. storeDrmAccount is not used by the
 * code here.
 */
package com.hw.cookie.ebookreader.service;

import com.hw.cookie.ebookreader.dao.StoreDao;
import com.hw.cookie.ebookreader.dao.StoreDrmAccountDao;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.BookStore;

/** The bookstore service over the store and store DRM account DAOs. */
public final class ReaderServices implements LibraryManager {

    public StoreDao store;
    public StoreDrmAccountDao storeDrmAccount;

    @Override
    public BookStore findBookStore(Integer id) {
        // A null id gives null before the DAO is touched.
        if (id == null) {
            return null;
        }
        // Loads the cache before it is read; without this call the map could still be empty.
        store.ensureLoaded();
        return store.storesById.get(id);
    }

    @Override
    public BookStore findBookStore(String serverUrl, String baseUrl) {
        store.ensureLoaded();
        for (int i = 0; i < store.storesById.size(); i++) {
            BookStore bookStore = store.storesById.valueAt(i);
            // The store's URL may equal either argument. Stores without a URL are skipped, and the
            // first match by map position wins.
            if (bookStore.url != null && (bookStore.url.equals(serverUrl) || bookStore.url.equals(baseUrl))) {
                return bookStore;
            }
        }
        return null;
    }

    @Override
    public BookStore getBookStore(int uuid) {
        // The UUID lookup is left entirely to the DAO, with no ensureLoaded call here.
        return store.findByUuid(uuid);
    }

    @Override
    public BookStore saveBookStore(BookStore bookStore) {
        // Returns whatever the DAO's save returns.
        return store.save(bookStore);
    }
}
