/*
 * Runnable that serialises a list of vendor configs to JSON and writes it into the owning
 * provider's app preferences under a given key; storeVendorConfigs submits it to an IO scheduler.
 */
package com.ixrovel.drm;

import com.google.gson.GsonBuilder;

import java.util.List;
import timber.log.Timber;

final class VendorConfigCacheWriter implements Runnable {
  private final DrmProvider                      drm;
  private final List                             configs;
  private final String                           cacheKey;

  @Override
  public final void run() {
    DrmProvider drmAdapter = this.drm;
    List list = this.configs;
    String str = this.cacheKey;
    String json = new GsonBuilder().create().toJson(list);
    Timber.d("storeDrmVendorConfigsToCache: json: " + json);
    // The whole JSON string replaces any earlier value stored under the key.
    drmAdapter.application.getAppPreferences().edit().putString(str, json).apply();
  }

  VendorConfigCacheWriter(DrmProvider drm, List configs, String cacheKey) {
    this.drm = drm;
    this.configs = configs;
    this.cacheKey = cacheKey;
  }
}
