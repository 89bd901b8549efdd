/*
 * Receives one provider's vendor config list and registers each entry with the manager's vendor
 * store under that provider. It then counts that provider as done in a counter shared through its
 * VendorLoadContext.
 */
package com.ixrovel.drm;

import com.hw.cookie.drm.DrmVendorConfig;
import com.ixrovel.util.RunnableUtils;

import java.util.List;
import io.reactivex.functions.Consumer;

final class VendorConfigConsumer implements Consumer {
  private final VendorLoadContext                state;

  @Override
  public final void accept(Object obj) {
    VendorLoadContext vendorLoadContext = this.state;
    List<? extends DrmVendorConfig> vendorConfigList = (List) obj;
    DrmManager drmAdapter = vendorLoadContext.adapter;
    DrmProvider drmProvider = vendorLoadContext.provider;
    // A null list registers nothing but still counts as one completed provider below.
    if (vendorConfigList != null) {
      for (DrmVendorConfig vendorConfig : vendorConfigList) {
        drmAdapter.vendorStore.addVendorConfig(drmProvider, vendorConfig);
      }
    }
    // Runs the completion callback once the last provider has reported.
    if (vendorLoadContext.pendingCount.decrementAndGet() == 0) {
      RunnableUtils.run(vendorLoadContext.onComplete);
    }
  }

  VendorConfigConsumer(VendorLoadContext state) {
    this.state = state;
  }
}
