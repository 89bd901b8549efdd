/*
 * Finds and saves store DRM account records in the store_drm_account table. find looks up an
 * account by the combination of DRM scheme, vendor, username and store id. save inserts or updates
 * depending on whether the account already has an id. The DRM scheme is stored as its numeric id
 * and turned back into a DRM value when a row is read, and the license id list is parsed from the
 * stored JSON text.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.document.cache.BaseDao;
import com.hw.cookie.ebookreader.model.StoreDrmAccount;
import com.hw.cookie.jdbc.AbstractRowMapper;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.ResultMapper;

public final class StoreDrmAccountDao extends BaseDao {

    private ResultMapper<StoreDrmAccount> rowMapper;

	public StoreDrmAccountDao(DatabaseHelper database) {
		super(database);
	}

	public final StoreDrmAccount find(DRM drm, String drmVendor, String username, Integer storeId) {
		// The mapper is created on the first lookup and reused afterwards.
		if (rowMapper == null) {
			rowMapper = new StoreDrmAccountRowMapper();
		}
        // All four values must be equal; SQL equality never matches NULL, so a null vendor,
        // username or store id finds no row.
        return database.queryForObject("SELECT m.id as id,  m.drm as drm, m.drm_vendor as drm_vendor, m.username as username, m.store_id as store_id, m.drm_license_ids as drm_license_ids  FROM store_drm_account m WHERE m.drm = ?1 AND m.drm_vendor = ?2 AND m.username = ?3 AND m.store_id = ?4", rowMapper,drm.id, drmVendor, username, storeId);
	}

	public final StoreDrmAccount save(StoreDrmAccount account) {
		// A null id means insert; the generated key then becomes the id, so calling save again on
		// the same object updates that row rather than inserting another.
		if (account.id == null) {
			GeneratedKey key = new GeneratedKeyHolder();
			database.insert("store_drm_account", "INSERT INTO store_drm_account (drm, drm_vendor, username, store_id, drm_license_ids)  VALUES (?1, ?2, ?3, ?4, ?5)", key, account.drm.id, account.drmVendor, account.username, account.storeId, account.drmLicenseIds);
			if (key.getKey() != null) {
				account.id = key.getKey().intValue();
			}
		} else {
			// Only the drmLicenseIds string is written; drmLicenseIdList is not serialized here,
			// so the string must reflect the current list before saving.
			database.update("store_drm_account", "UPDATE store_drm_account SET drm = ?1, drm_vendor = ?2, username = ?3, store_id = ?4, drm_license_ids = ?5 WHERE id = ?6", account.drm.id, account.drmVendor, account.username, account.storeId, account.drmLicenseIds, account.id);
		}
		return account;
	}


	private static final class StoreDrmAccountRowMapper extends AbstractRowMapper<StoreDrmAccount> {

        @Override
         public final StoreDrmAccount mapRow(DbCursor cursor) throws Exception {
            StoreDrmAccount account = new StoreDrmAccount();
            account.id = cursor.getInt("id");
            account.drm = DRM.from(cursor.getInt("drm"));
            account.username = cursor.getString("username");
            account.drmVendor = cursor.getString("drm_vendor");
            account.storeId = cursor.getInt("store_id");
            account.drmLicenseIds = cursor.getString("drm_license_ids");
            // The raw JSON string is kept alongside its parsed list, using the shared gson
            // instance and list type declared on StoreDrmAccount.
            account.drmLicenseIdList = StoreDrmAccount.gson.fromJson(account.drmLicenseIds, StoreDrmAccount.licenseIdsType);
            return account;
        }
    }
}
