/*
 * Reads and writes bookstore records in the store table and keeps an in-memory index of them by
 * id. The index is filled once, lazily, when ensureLoaded runs load on first use; insert then adds
 * each newly keyed store to it. save chooses insert or update from whether the store already has
 * an id. findByUuid and findByName always query the table and neither read nor change the index.
 * All queries share one lazily created row mapper.
 */
package com.hw.cookie.ebookreader.dao;

import android.util.SparseArray;

import com.hw.cookie.document.cache.BaseDao;
import com.hw.cookie.ebookreader.model.BookStore;
import com.hw.cookie.jdbc.AbstractRowMapper;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.ResultMapper;

import java.util.List;

public final class StoreDao extends BaseDao {

	/**
	 * Null until load runs, so readers should call ensureLoaded first.
	 */
	public SparseArray<BookStore> storesById;
	/**
	 * Set by load and checked by ensureLoaded so the index is built only once.
	 */
	private boolean loaded;
	private ResultMapper<BookStore> rowMapper;

	public StoreDao(DatabaseHelper database) {
		super(database);
	}

	public final BookStore save(BookStore bookStore) {
		// A store without a name is rejected before any SQL runs.
		if (bookStore == null || bookStore.name == null) {
			throw new IllegalArgumentException("Store cannot be null or empty !");
		}

		// A null id means the store was never inserted; otherwise the existing id is the WHERE key
		// of the update, and logoInBookshelf is written as an int through toInt.
		if (bookStore.id == null) {
			insert(bookStore);
		} else {
			database.update("store", "UPDATE store SET name = ?1, url = ?2, uuid = ?3, description = ?4, logo_url = ?5, logo_in_bookshelf = ?6, logo_url_dark_bg = ?7 WHERE id = ?8", bookStore.name, bookStore.url, bookStore.uuid, bookStore.description, bookStore.logoUrl, toInt(bookStore.logoInBookshelf), bookStore.logoUrlDarkBg, bookStore.id);
		}

		return bookStore;
	}

	public final void insert(BookStore bookStore) {
		GeneratedKey key = new GeneratedKeyHolder();
		database.insert("store", "INSERT INTO store (name, url, uuid, description, logo_url, logo_in_bookshelf, logo_url_dark_bg)  VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)", key, bookStore.name, bookStore.url, bookStore.uuid, bookStore.description, bookStore.logoUrl, toInt(bookStore.logoInBookshelf), bookStore.logoUrlDarkBg);
		// If no key comes back, id stays null and cache skips the store.
		if (key.getKey() != null) {
			bookStore.id = key.getKey().intValue();
		}
		// Must come before cache, because cache writes into storesById, which exists only after
		// load. On the first insert, load reads every stored row, including the one just written,
		// and cache then puts it again under the same id.
		ensureLoaded();
		cache(bookStore);
	}


	private ResultMapper<BookStore> getRowMapper() {
		if (rowMapper == null) {
			rowMapper = new StoreRowMapper();
		}
		return rowMapper;
	}

	 public final BookStore findByUuid(int uuid) {

		return database.queryForObject("SELECT  m.id as id,  m.name as name, m.url as url, m.uuid as uuid, m.description as description, m.logo_url as logo_url, m.logo_in_bookshelf as logo_in_bookshelf, m.logo_url_dark_bg as logo_url_dark_bg  FROM store m  WHERE m.uuid = ?1", getRowMapper(),uuid);
	}

	 public final BookStore findByName(String name) {

		// Both sides are lowercased, so a search for "Shop" finds a stored "shop".
		return database.queryForObject("SELECT  m.id as id,  m.name as name, m.url as url, m.uuid as uuid, m.description as description, m.logo_url as logo_url, m.logo_in_bookshelf as logo_in_bookshelf, m.logo_url_dark_bg as logo_url_dark_bg  FROM store m  WHERE LOWER(m.name) = LOWER(?1)", getRowMapper(),name);
	}

	/**
	 * Synchronized so two threads cannot both see loaded as false and run load twice.
	 */
	public synchronized void ensureLoaded() {
		if (!loaded) {
			load();
		}
	}

	private synchronized void load() {
		loaded = true;
		List<BookStore> storeList = database.query("SELECT  m.id as id,  m.name as name, m.url as url, m.uuid as uuid, m.description as description, m.logo_url as logo_url, m.logo_in_bookshelf as logo_in_bookshelf, m.logo_url_dark_bg as logo_url_dark_bg  FROM store m ", getRowMapper());
		// Sized to the number of rows read, so the initial puts need no growth.
		storesById = new SparseArray<BookStore>(storeList.size());

		for (BookStore bookStore : storeList) {
			cache(bookStore);
		}
	}


	private void cache(BookStore bookStore) {
		// Stores without an id are not indexed, and a later store with the same id replaces the
		// earlier one.
		if (bookStore != null && bookStore.id != null) {
			storesById.put(bookStore.id, bookStore);
		}
	}

	private static final class StoreRowMapper extends AbstractRowMapper<BookStore> {

			@Override
			 public final BookStore mapRow(DbCursor cursor) throws Exception {
				BookStore bookStore = new BookStore();
				bookStore.id = cursor.getInt("id");
				bookStore.uuid = cursor.getInt("uuid");
				bookStore.name = cursor.getString("name");
				bookStore.url = cursor.getString("url");
				bookStore.description = cursor.getString("description");
				bookStore.logoUrl = cursor.getString("logo_url");
				bookStore.logoUrlDarkBg = cursor.getString("logo_url_dark_bg");
				bookStore.logoInBookshelf = cursor.getBoolean("logo_in_bookshelf");
				return bookStore;
			}
		};

}
