/*
 * Callable that, when invoked, fetches the context provider's available vendor configs and wraps
 * them with BookInfosObservables.just.
 */
package com.ixrovel.drm;

import com.ixrovel.util.BookInfosObservables;

import java.util.concurrent.Callable;

final class VendorConfigLoader implements Callable {
  private final VendorLoadContext                state;

  @Override
  public final Object call() {
    // The fetch happens at call time, not at construction.
    return BookInfosObservables.just(state.provider.getAvailableVendorConfigs());
  }

  VendorConfigLoader(VendorLoadContext state) {
    this.state = state;
  }
}
