/*
 * Stores OPDS catalogs in the "opds" table and rebuilds OpdsCatalog objects from its rows. save
 * inserts a catalog that has no id, unless findByStoreAndUri already finds a matching row.
 * Otherwise save updates the row with that id. Every lookup shares one lazily built row mapper,
 * and the id written back by an insert is what later updates and deletes match on.
 */
package com.ixrovel.opds.dao;

import android.util.Log;

import com.hw.cookie.document.cache.BaseDao;
import com.hw.cookie.jdbc.AbstractResultMapper;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.cookie.synchro.model.SynchroInfo2;
import com.hw.cookie.synchro.model.SynchroInfoReader;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsType;

import java.util.Date;
import java.util.List;

public final class OpdsDao extends BaseDao {

    public OpdsDao(final DatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Returns true only when exactly one row was inserted or updated. A new catalog already stored
     * under the same store, uri and category is only logged; it gives false and keeps a null id.
     */
    public boolean save(final OpdsCatalog catalog) {
        if (catalog.id == null) {
            if (findByStoreAndUri(catalog.storeId, catalog.url, catalog.type) != null) {
                Log.w("OpdsDao", "Tried to reinsert " + catalog.getDisplayName() + " - " + catalog.url);
            } else {
                GeneratedKey keyHolder = new GeneratedKeyHolder();
                catalog.created = new Date();
                // Placeholders ?1 to ?12 follow the array order, so a new column needs its value
                // at the same position. The category column holds the type's numeric id, and
                // created is stamped just above.
                int nbInserted = database.insert("opds", "INSERT INTO opds (title, subtitle, uri, image_url, category, editable, created, last_access, exclude_keys, priority, store_id, hidden)" + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)", keyHolder, new Object[]{catalog.title, catalog.subtitle, catalog.url, catalog.imageUrl, catalog.type.id, catalog.isEditable(), catalog.getCreated(), catalog.getLastAccess(), catalog.excludeKeys, catalog.priority, catalog.storeId, catalog.hidden});
                // Without a generated key the insert is reported as failed
                if (keyHolder.getKey() != null) {
                    // The generated row id turns the catalog's next save into an update.
                    catalog.id = keyHolder.getKey().intValue();
                    return (nbInserted == 1);
                }
            }
        } else {
            SynchroInfo2 synchroInfo = catalog.synchroInfo;
            // Unlike the insert, the update leaves created and editable alone but writes uuid and
            // the synchronization revision. synchroInfo must therefore be set, as the mapper does
            // for every loaded row. ?13 binds the id in the WHERE clause.
            int nbUpdated = database.update("opds", "UPDATE opds SET title = ?1, subtitle = ?2, uri = ?3, image_url = ?4, category = ?5, last_access = ?6, uuid = ?7, revision = ?8," + " exclude_keys = ?9, priority = ?10, store_id = ?11, hidden = ?12" + " WHERE id = ?13", new Object[]{catalog.title, catalog.subtitle, catalog.url, catalog.imageUrl, catalog.type.id, catalog.getLastAccess(), catalog.uuid, synchroInfo.revision, catalog.excludeKeys, catalog.priority, catalog.storeId, catalog.hidden, catalog.id});
            return nbUpdated == 1;
        }
        return false;
    }

    public boolean delete(OpdsCatalog catalog) {
        // True only when exactly one row with the catalog's id was removed.
        int nbUpdated = database.delete("opds", "DELETE FROM opds WHERE id = ?1", catalog.id);
        return nbUpdated == 1;
    }

    public List<OpdsCatalog> findAll() {
        return this.database.query("SELECT id, title, subtitle, uri, image_url, category, created, last_access, uuid, revision, exclude_keys, priority, store_id, hidden FROM opds ", this.getMapper());
    }

    public OpdsCatalog findByStoreAndUri(Integer storeId, String uri, OpdsType category) {
        // A null or zero store id matches on uri and category alone; otherwise store_id must match
        // too. For example, storeId 0 with uri "a" finds a row with uri "a" and that category,
        // whatever its store_id.
        return ((storeId == null || storeId == 0) ? this.database.queryForObject("SELECT id, title, subtitle, uri, image_url, category, created, last_access, uuid, revision, exclude_keys, priority, store_id, hidden FROM opds  WHERE uri = ?1 AND category = ?2", this.getMapper(), new Object[]{uri, category.id}) : this.database.queryForObject("SELECT id, title, subtitle, uri, image_url, category, created, last_access, uuid, revision, exclude_keys, priority, store_id, hidden FROM opds  WHERE store_id = ?1 AND uri = ?2 AND category = ?3", this.getMapper(), new Object[]{storeId, uri, category.id}));
    }

    public List<OpdsCatalog> findByStore(Integer storeId) {
        // Every row with this store id, across all categories; OpdsFeedManager calls this a store
        // group.
        return this.database.query("SELECT id, title, subtitle, uri, image_url, category, created, last_access, uuid, revision, exclude_keys, priority, store_id, hidden FROM opds  WHERE store_id = ?1 ", this.getMapper(), new Object[]{storeId});
    }

    private ResultMapper<OpdsCatalog> getMapper() {
        if (mapper == null) {
            mapper = new AbstractResultMapper<OpdsCatalog>() {

                private final SynchroInfoReader synchroInfoReader = new SynchroInfoReader();

                @Override
                public OpdsCatalog mapRow(DbCursor rs) throws Exception {
                    OpdsCatalog catalog = new OpdsCatalog();
                    catalog.synchroInfo = SynchroInfoReader.read(rs);
                    catalog.id = rs.getInt("id");
                    catalog.setTitle(rs.getString("title"));
                    catalog.subtitle = rs.getString("subtitle");
                    catalog.url = rs.getString("uri");
                    catalog.imageUrl = rs.getString("image_url");
                    catalog.setExcludeKeys(rs.getString("exclude_keys"));
                    // The numeric category written by save is turned back into an OpdsType.
                    catalog.type = OpdsType.from(rs.getInt("category"));
                    catalog.created = rs.getDate("created");
                    catalog.setLastAccess(rs.getDate("last_access"));
                    catalog.uuid = rs.getInt("uuid");
                    catalog.priority = rs.getInt("priority");
                    // A NULL store_id leaves storeId null, which is how NoStoreFilter and
                    // getStoreGroup recognise catalogs that belong to no store.
                    if (!rs.isNull("store_id")) {
                        catalog.storeId = rs.getInt("store_id");
                    }
                    catalog.hidden = rs.getBoolean("hidden");
                    return catalog;
                }
            };
        }

        return mapper;
    }

    private ResultMapper<OpdsCatalog> mapper;
}
