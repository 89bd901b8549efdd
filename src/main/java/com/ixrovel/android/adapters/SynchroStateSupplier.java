/*
 * ValueSupplier that always returns the SynchroState given at construction, so a fixed state can
 * be passed where a supplier is expected.
 */
package com.ixrovel.android.adapters;

import com.hw.cookie.common.function.ValueSupplier;
import com.hw.cookie.synchro.model.SynchroState;

final class SynchroStateSupplier
        implements ValueSupplier {
    private final SynchroState state;

    @Override
    public final Object get() {
        return this.state;
    }

    SynchroStateSupplier(SynchroState state) {
        this.state = state;
    }
}
