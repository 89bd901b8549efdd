/*
 * Ties each kind of metadata to a stored id and a uniqueness flag, and converts ids back to
 * constants.
 */
package com.hw.cookie.document.metadata;

/**
 * Kind of a metadata; {@link #id} is the value kept in metadata.type. A unique type holds at most
 * one value per document.
 */
public enum TypeMetadata {
    /**
     * Ids are explicit and differ from ordinals (AUTHOR is ordinal 0 and id 1), so constants can
     * be reordered but ids must not change.
     */
    AUTHOR(1, false), TAG(2, false), PUBLISHER(3, true), LANGUAGE(4, true), FOLDER(5, true),
    FORMAT(6, true), SERIE(7, true), SERIE_NUM(8, true), COLLECTION(9, false), RATING(10, true);

    /** Types whose metadata is kept when no document links to it (collections made empty). */
    public static final Integer[] ALLOW_ORPHAN_TYPES_IDS = {COLLECTION.id};

    public final int id;

    public final boolean unique;

    TypeMetadata(int id, boolean unique) {
        this.id = id;
        this.unique = unique;
    }

    public boolean isUnique() {
        return unique;
    }

    /** True for the types whose metadata is kept without any linked document. */
    public boolean orphanAllowed() {
        // The array holds boxed Integers, so asList gives a list of them and contains compares the
        // boxed id by value.
        return java.util.Arrays.asList(ALLOW_ORPHAN_TYPES_IDS).contains(id);
    }

    /** The type stored under the given id, or null. */
    public static TypeMetadata from(Integer id) {
        for (TypeMetadata type : values()) {
            // A null id, or one with no constant such as 11, returns null.
            if (id != null && type.id == id) {
                return type;
            }
        }
        return null;
    }
}
