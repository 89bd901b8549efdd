/*
 * Describes one entry of the purchase filter: either the catch-all entry, which matches every
 * purchase, or a specific DRM-and-store pair, which matches purchases with that DRM and store
 * name. Entries are ordered with the catch-all first, which keeps it at the top of a sorted list.
 */
package com.ixrovel.android.opds.filter;

import android.support.annotation.NonNull;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.drm.DRM;
import com.ixrovel.android.purchases.model.PurchaseItem;

/**
 * Predefined combinations of DRM type & store,
 * used for the Purchase filter.
 */
public final class PurchaseFilter implements Comparable<PurchaseFilter> {
    public final boolean all;
    public final DRM drm;
    public final String storeName;

    /**
     * Mutable selection state for the UI; it takes no part in equality, hashing or ordering.
     */
    public boolean selected;

    private PurchaseFilter(String all) {
        // The catch-all entry uses DRM.NONE and carries its display label in storeName.
        this(true, DRM.NONE, all);
    }

    private PurchaseFilter(DRM drm, String storeName) {
        this(false, drm, storeName);
    }

    private PurchaseFilter(boolean all, DRM drm, String storeName) {
        this.all = all;
        this.drm = drm;
        this.storeName = storeName;
    }

    public static PurchaseFilter ofAll(String all) {
        return new PurchaseFilter(all);
    }

    public static PurchaseFilter ofStore(DRM drm, String storeName) {
        return new PurchaseFilter(drm, storeName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchaseFilter that = (PurchaseFilter) o;

        if (all != that.all) return false;
        if (drm != that.drm) return false;
        return storeName.equals(that.storeName);
    }

    @Override
    public int hashCode() {
        int result = (all ? 1 : 0);
        result = 31 * result + drm.hashCode();
        result = 31 * result + storeName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PurchaseFilter{" + "all=" + all + ", drm=" + drm + ", storeName='" + storeName + '\'' + '}';
    }

    public boolean matches(PurchaseItem item) {
        // The catch-all short-circuits; otherwise both the DRM and the store name must agree.
        return all
            || ContextHelper.areEqual(item.getDrm(), drm) && ContextHelper.areEqual(item.getStoreName(), storeName);
    }

    @Override
    public int compareTo(@NonNull PurchaseFilter o) {
        // A catch-all entry sorts before any store entry.
        if (all != o.all) {
            return all ? -1 : 1;
        }

        // Store entries sort by DRM enum order, then alphabetically by store name.
        int diffDRM = drm.compareTo(o.drm);
        if (diffDRM != 0) return diffDRM;
        return storeName.compareTo(o.storeName);
    }
}
