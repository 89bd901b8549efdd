/*
 * Compares metadata by key and label only; equals and hashCode ignore any other Metadata2 fields.
 * Two distinct wrappers with the same key and label therefore count as one entry in sets and maps.
 */
package com.ixrovel.android.library.ui.adapters;

import com.hw.cookie.document.metadata.Metadata2;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An item that contains a metadata.<br>
 * Metadata is wrapped by this class for equality test based on ({@link Metadata2#key} and {@link Metadata2#label})
 */
@SuppressWarnings("WeakerAccess")
public final class MetadataItem {

    public final Metadata2 metadata;

    /**
     * m must not be null, because getLabel, equals and hashCode read its fields directly.
     */
    public MetadataItem(Metadata2 m) {
        this.metadata = m;
    }

    public final String getLabel() {
        return metadata.label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null) {
            if (getClass() != obj.getClass()) {
                return false;
            } else {
                MetadataItem that = (MetadataItem) obj;
                // EqualsBuilder treats two null keys, or two null labels, as equal.
                return (new EqualsBuilder()).append(this.metadata.key, that.metadata.key).append(this.metadata.label, that.metadata.label).isEquals();
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two methods consistent.
        return (new HashCodeBuilder(17, 37)).append(this.metadata.key).append(this.metadata.label).toHashCode();
    }

    @Override
    public String toString() {
        return "MetadataItem{" +
                "metadata=" + metadata +
                '}';
    }
}
