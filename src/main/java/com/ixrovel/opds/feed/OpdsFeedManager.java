/*
 * Keeps an in-memory cache of OPDS catalogs grouped by type, and reconciles it and the database
 * with a downloaded JSON list of feeds. updateFeed runs fetchFeed on the I/O scheduler and reports
 * back on the main thread. parseFeed creates or updates listed feeds through saveIfNeeded, deletes
 * disabled stores, and removes known stores the list no longer names. Saves and deletes go through
 * the DAO and update the cache alongside. Lookups such as findFeed and findById read only the
 * cache, so they see only catalogs added to it.
 */
package com.ixrovel.opds.feed;

import android.support.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.opds.dao.OpdsDao;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsType;
import com.ixrovel.util.network.HttpResult;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.NetworkUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

import logging.core.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;

public final class OpdsFeedManager {

    /**
     * Catalogs keyed by OpdsType; findFeed and findById scan all its values.
     */
    public final ActionMap<OpdsType, OpdsCatalog> cache;

    public final OpdsPriorityComparator comparator = new OpdsPriorityComparator();

    public OpdsDao dao;

    public OpdsFeedManager(final OpdsDao dao) {
        this.dao = dao;
        this.cache = MultiValueMapFactory.create(OpdsType.class);
    }

    /**
     * The lifecycle transformer, when given, is composed before scheduling so the work can end
     * with that lifecycle. The callback runs on the main thread and only when the feed changed
     * something.
     */
    public void updateFeed(final String url, final OpdsFeedManager.Callback callback, final LifecycleTransformer<Boolean> event) {
        Logger.debug("updateOpdsFeed: " + url);
        Observable<Boolean> observable = Observable.defer(new FeedLoader(this, url));
        if (event != null) {
            observable = observable.compose(event);
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FeedCallbackConsumer(callback));
    }

    @NonNull
    public Boolean fetchFeed(final String url) {
        // Without a network, no request is made and nothing changes.
        if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
            return false;
        }
        String body = null;
        try {
            HttpResult response = MnoHttpClient.getInstance().newRequest(url).query();
            // A failed status or an exception leaves body null, which parseFeed turns into false.
            if (response.isSuccessful()) {
                body = response.getContent();
            }
        } catch (Exception e) {
            Logger.error("Could not load OPDS feeds: " + e.getMessage());
        }
        return parseFeed(body);
    }

    /**
     * Returns true when any catalog was created, changed or deleted. previousStores is captured
     * before the loop, so only store-type catalogs without a store id that existed before this
     * parse can be removed as stale.
     */
    private boolean parseFeed(final String content) {
        if (content == null) {
            return false;
        }
        Logger.debug("parseContent: " + content);
        final List<OpdsCatalog> previousStores = filterFeeds(false, NoStoreFilter.INSTANCE, OpdsType.STORE, OpdsType.GALLERY, OpdsType.HOME_GALLERY, OpdsType.SUGGESTED_STORE);
        final List<OpdsCatalog> newStores = new ArrayList<>();
        boolean catalogNeedsUpdate = false;
        try {
            JsonArray jsonStoreFeeds = new JsonArray(content);
            Logger.debug("User catalogs " + this.getCatalogs().size());
            // Only visible CATALOG entries count. The value is fixed before the loop, so catalogs
            // created by this parse do not change the choice for later entries.
            boolean hasUserCatalog = !this.getCatalogs().isEmpty();
            for (int i = 0; i < jsonStoreFeeds.values.size(); i++) {
                JsonObject feed = jsonStoreFeeds.getObject(i);
                OpdsCatalog store = new OpdsCatalog(feed.getString("name"), feed.getString("url"));
                store.setExcludeKeys(feed.optString("excludeKeys", ""));
                store.imageUrl = feed.optString("imageUrl", "");
                store.subtitle = feed.optString("subtitle", "");
                store.priority = feed.optInt("priority", 0);
                // Missing optional fields fall back to empty strings, priority 0, enabled true and
                // forceCreate false.
                store.type = OpdsType.fromName(feed.optString("type", ""));
                boolean enabled = feed.optBoolean("enabled", true);
                boolean forceCreate = feed.optBoolean("forceCreate", false);
                boolean isStoreType = store.type.in(OpdsType.STORE, OpdsType.GALLERY, OpdsType.HOME_GALLERY, OpdsType.SUGGESTED_STORE);
                if (enabled) {
                    // Other feeds are only created while the user has no catalog, unless forced
                    if (isStoreType || !hasUserCatalog) {
                        catalogNeedsUpdate |= this.saveIfNeeded(store);
                        if (isStoreType) {
                            // Only store-type entries go into newStores, the list removeStale
                            // keeps.
                            newStores.add(store);
                        }
                    } else if (forceCreate) {
                        catalogNeedsUpdate |= this.saveIfNeeded(store);
                    }
                } else if (isStoreType) {
                    // A disabled store-type entry deletes the cached catalog with the same url and
                    // type, together with its whole store group. It counts as a change even when
                    // nothing matched.
                    OpdsCatalog existingInstance = this.findFeed(store.url, store.type);
                    if (existingInstance != null) {
                        this.deleteWithGroup(existingInstance);
                    }
                    catalogNeedsUpdate = true;
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
            // A malformed list ends the parse with the changes made so far, and stale removal does
            // not run.
            return catalogNeedsUpdate;
        }
        // The non-short-circuit | makes removeStale run even when a change was already found.
        return catalogNeedsUpdate | removeStale(previousStores, newStores);
    }

    /**
     * Deletes each previous store whose url and type pair is absent from newStores. For example,
     * previous (u1, STORE) and (u2, GALLERY) against new (u1, STORE) deletes only the u2 group and
     * returns true.
     */
    private boolean removeStale(List<OpdsCatalog> previousStores, List<OpdsCatalog> newStores) {
        boolean catalogNeedsUpdate = false;
        for (OpdsCatalog previousStore : previousStores) {
            boolean contains = false;
            for (OpdsCatalog newStore : newStores) {
                if (StringUtils.equals(newStore.url, previousStore.url) && newStore.type == previousStore.type) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                this.deleteWithGroup(previousStore);
                catalogNeedsUpdate = true;
            }
        }
        return catalogNeedsUpdate;
    }

    public boolean saveFeed(final OpdsCatalog ocatalog) {
        // A null id means the DAO will insert. Only a successful insert is added to the cache; an
        // update leaves the cache as it is.
        boolean creation = ocatalog.id == null;
        boolean result = this.dao.save(ocatalog);
        if (creation && result) {
            this.addToCache(ocatalog);
        }
        return result;
    }

    /**
     * Each catalog of the group is removed from the cache, then from the database.
     */
    private void deleteWithGroup(final OpdsCatalog catalog) {
        for (OpdsCatalog opds : getStoreGroup(catalog)) {
            this.removeFromCache(opds);
            this.dao.delete(opds);
        }
    }

    /**
     * The group is read from the database rather than the cache.
     */
    List<OpdsCatalog> getStoreGroup(final OpdsCatalog catalog) {
        if (catalog.storeId == null || catalog.storeId == 0) {
            return Collections.singletonList(catalog);
        }
        return this.dao.findByStore(catalog.storeId);
    }

    public List<OpdsCatalog> getCatalogs() {
        return this.getFeeds(true, OpdsType.CATALOG);
    }

    public List<OpdsCatalog> getGalleries() {
        return this.getFeeds(false, OpdsType.GALLERY);
    }

    public List<OpdsCatalog> getHomeGalleries() {
        return this.getFeeds(true, OpdsType.HOME_GALLERY);
    }

    /**
     * With hiddenFiltered true, the result is sorted by descending priority, newest first on equal
     * priority. Hidden catalogs are dropped either way.
     */
    public synchronized List<OpdsCatalog> getFeeds(boolean hiddenFiltered, OpdsType... feedTypes) {
        return this.filterFeeds(hiddenFiltered, AcceptAllFilter.INSTANCE, feedTypes);
    }

    private synchronized List<OpdsCatalog> filterFeeds(boolean hiddenFiltered, Function<OpdsCatalog, Boolean> filter, OpdsType... feedTypes) {
        final List<OpdsCatalog> found = new ArrayList<>();
        for (OpdsType type : feedTypes) {
            // Types with no cache entry are skipped.
            if (this.cache.keys().contains(type)) {
                for (OpdsCatalog catalog : this.cache.get(type)) {
                    if (filter.apply(catalog)) {
                        found.add(catalog);
                    }
                }
            }
        }
        if (hiddenFiltered) {
            Collections.sort(found, Collections.reverseOrder(this.comparator));
        }
        return filterVisible(found);
    }

    /**
     * Returns true when the catalog was new, or when a cached catalog with the same url and type
     * had a different content hash. A new catalog is saved as visible. A changed one is updated in
     * place on the cached object, copying exclude keys, image, title, subtitle and priority but
     * not its hidden flag or store id.
     */
    public boolean saveIfNeeded(final OpdsCatalog catalog) {
        Logger.debug("saveIfNeeded " + catalog.getDisplayName() + " - " + catalog.url);
        OpdsCatalog existingInstance = this.findFeed(catalog.url, catalog.type);
        if (existingInstance == null) {
            catalog.hidden = false;
            this.saveFeed(catalog);
        } else if (catalog.getContentHash() != existingInstance.getContentHash()) {
            existingInstance.setExcludeKeys(catalog.excludeKeys);
            existingInstance.imageUrl = catalog.imageUrl;
            existingInstance.setTitle(catalog.title);
            existingInstance.subtitle = catalog.subtitle;
            existingInstance.priority = catalog.priority;
            this.saveFeed(existingInstance);
        } else {
            return false;
        }
        return true;
    }

    /**
     * First cached catalog of any type whose url and type both match, or null.
     */
    private OpdsCatalog findFeed(final String url, final OpdsType type) {
        for (OpdsCatalog catalog : this.cache.values()) {
            if (StringUtils.equals(url, catalog.url) && type == catalog.type) {
                return catalog;
            }
        }
        return null;
    }

    public synchronized void addToCache(final OpdsCatalog catalog) {
        boolean alreadyExists = false;
        // Duplicates are judged by url within the catalog's type, so a second catalog with the
        // same type and url is not added.
        for (OpdsCatalog c : this.cache.get(catalog.type)) {
            if (StringUtils.equals(c.url, catalog.url)) {
                alreadyExists = true;
            }
        }
        if (!alreadyExists) {
            this.cache.put(catalog.type, catalog);
        }
    }

    private synchronized void removeFromCache(final OpdsCatalog ocatalog) {
        this.cache.remove(ocatalog.type, ocatalog);
    }

    /**
     * Returns a new list without hidden catalogs.
     */
    public static List<OpdsCatalog> filterVisible(final Iterable<OpdsCatalog> opdsCatalogs) {
        return Lists.newArrayList(Iterables.filter(opdsCatalogs, VisibleFilter.INSTANCE));
    }

    /**
     * Returns null when no cached catalog has this id.
     */
    public synchronized OpdsCatalog findById(final int id) {
        for (OpdsCatalog catalog : this.cache.values()) {
            if (catalog.id == id) {
                return catalog;
            }
        }
        return null;
    }

    public interface Callback {

        void onComplete();
    }
}
