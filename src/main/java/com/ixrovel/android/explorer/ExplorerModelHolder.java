/*
 * Wraps one ExplorerBookEntry so that the loader and consumers can share the same model.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.explorer.model.ExplorerBookEntry;

final class ExplorerModelHolder {
    final ExplorerBookEntry model;

    ExplorerModelHolder(ExplorerBookEntry model) {
        this.model = model;
    }
}
