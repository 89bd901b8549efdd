/*
 * Pairs a chosen reader SDK with a flag that, when true, makes ReaderEngineProvider honour the
 * choice even while SDK choice is not allowed.
 */
package com.ixrovel.library.services.readerengines;

public final class ReaderChoice {
    final ReaderSDK sdk;
    final boolean forced;

    public ReaderChoice(ReaderSDK sdk) {
        this(sdk, false);
    }

    public ReaderChoice(ReaderSDK sdk, boolean forced) {
        this.sdk = sdk;
        this.forced = forced;
    }
}
