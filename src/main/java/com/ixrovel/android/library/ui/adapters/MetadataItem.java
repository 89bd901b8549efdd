package com.ixrovel.android.library.ui.adapters;

import com.hw.cookie.document.metadata.Metadata2;

import org.apache.commons.lang.a.b_2;
import org.apache.commons.lang.a.c_2;

/**
 * An item that contains a metadata.<br>
 * Metadata is wrapped by this class for equality test based on ({@link Metadata2#key} and {@link Metadata2#label})
 */
@SuppressWarnings("WeakerAccess")
public final class MetadataItem {

    public final Metadata2 metadata;

    public MetadataItem(Metadata2 m) {
        this.metadata = m;
    }

    public final String getLabel() {
        return metadata.label;
    }

    /**
     * Equality uses only metadata key and label, so two wrappers for the same key and label count
     * as duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null) {
            if (getClass() != obj.getClass()) {
                return false;
            } else {
                MetadataItem that = (MetadataItem) obj;
                return (new b_2()).a(this.metadata.key, that.metadata.key).a(this.metadata.label, that.metadata.label).a;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping hash-based sets consistent.
        return (new c_2(17, 37)).a(this.metadata.key).a(this.metadata.label).a;
    }

    @Override
    public String toString() {
        return "MetadataItem{" +
                "metadata=" + metadata +
                '}';
    }
}
