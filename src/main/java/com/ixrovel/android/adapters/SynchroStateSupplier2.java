/*
 * Supplier that always returns the synchronisation state given at construction, so that a known
 * state can be passed where the status updater expects a supplier.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.synchro.model.SynchroState;

final class SynchroStateSupplier2 implements FormatSupplier<SynchroState> {
  private final SynchroState state;

  SynchroStateSupplier2(SynchroState state) {
    this.state = state;
  }

  @Override
  public final SynchroState get() {
    return this.state;
  }
}
