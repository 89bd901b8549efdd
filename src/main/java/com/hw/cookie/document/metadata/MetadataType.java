/*
 * Pairs a metadata type with the label shown for its category; both fields are final.
 */
package com.hw.cookie.document.metadata;

/**
 * A kind of metadata as a category of the library's collection tree, with its label.
 */
public final class MetadataType {

    public final TypeMetadata type;

    public final String label;

    public MetadataType(TypeMetadata type, String label) {
        this.type = type;
        this.label = label;
    }
}
