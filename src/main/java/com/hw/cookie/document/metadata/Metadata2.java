/*
 * Holds one metadata row: its local id, cloud uuid, type, name and sync state. setName copies the
 * name into label and value and lowers it into key. Unsaved metadata compare by key and saved ones
 * by id. create is the entry point for parsed values: it trims the name and chooses the subclass
 * by type.
 */
package com.hw.cookie.document.metadata;

import com.hw.cookie.common.data.CountedItem;
import com.hw.cookie.common.data.ListItem;
import com.hw.cookie.synchro.model.SynchroInfo2;
import com.hw.cookie.synchro.model.SynchroState;

import java.util.Date;

/**
 * One metadata value (an author, a tag, a folder...) as stored in a metadata table. The name is
 * also offered as {@link #label}, {@link #value} and {@link #key}, the names the views read it by;
 * {@link #setName} keeps them together.
 */
public class Metadata2 implements ListItem, CountedItem {

    /**
     * Null until the row is stored; equals depends on it.
     */
    public Integer id;

    /** Id on the cloud side; 0 or null when the metadata was never synchronised. */
    public Integer uuid;

    public final TypeMetadata type;

    public String name;

    public String label;

    public String value;

    public String key;

    public String icon;

    private Date created;

    public SynchroState syncState = SynchroState.LOCAL;

    /**
     * A new SynchroInfo2 per instance, so metadata never share sync info.
     */
    public SynchroInfo2 syncInfo = new SynchroInfo2();

    /** Number of documents linked to this metadata. */
    public int count;

    public int documentCount;

    protected Metadata2(TypeMetadata type, String name) {
        this.type = type;
        setName(name);
    }

    /**
     * A metadata of the given type and name, or null when the type is unknown or the name blank: a
     * collection is a {@link CollectionInfo}, a rating a {@link DocumentMetadata}.
     */
    public static Metadata2 create(TypeMetadata type, String name) {
        // A blank name such as "  " returns null, as does a null type or name.
        if (type == null || name == null || name.trim().isEmpty()) {
            return null;
        }
        String value = name.trim();
        if (type == TypeMetadata.COLLECTION) {
            return new CollectionInfo(value);
        }
        // RATING "4" becomes a DocumentMetadata with score 4, a new one rather than the cached
        // instance; "four" or "-1" fail the digit pattern and make a plain Metadata2.
        if (type == TypeMetadata.RATING && value.matches("\\d+")) {
            return new DocumentMetadata(Integer.parseInt(value));
        }
        return new Metadata2(type, value);
    }

    public static Metadata2 of(TypeMetadata type, String name) {
        return create(type, name);
    }

    public Integer getId() {
        return id;
    }

    public Integer getUuid() {
        return uuid;
    }

    public boolean hasUuid() {
        return uuid != null && uuid != 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Final because the constructor calls it, so a subclass can't override it to see unset fields;
     * "Tolkien" gives key "tolkien", lowered by the default locale.
     */
    public final void setName(String name) {
        this.name = name;
        this.label = name;
        this.value = name;
        this.key = name == null ? null : name.toLowerCase();
    }

    public String getValue() {
        // Reads name, not the value field, so a direct write to the public value field is not seen
        // here.
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getCount() {
        return count;
    }

    public String getDisplayName() {
        return name;
    }

    public String getDisplayValue() {
        return name;
    }

    public String getPath() {
        return name;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public SynchroState getSyncState() {
        return syncState;
    }

    public SynchroInfo2 getSyncInfo() {
        return syncInfo;
    }

    /**
     * Two stored metadata are equal when they are the same row (same id); two not yet stored are
     * equal when they have the same type and the same name, case ignored (the rule the metadata
     * tables merge duplicates by). The hash rests on the type only, so a renamed or newly stored
     * metadata keeps its place in hashed collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Metadata2)) {
            return false;
        }
        Metadata2 other = (Metadata2) o;
        if (type != other.type) {
            return false;
        }
        // Once either side has an id, only ids decide, so a stored and an unstored metadata with
        // the same name are not equal.
        if (id != null || other.id != null) {
            return id != null && id.equals(other.id);
        }
        // Unstored AUTHOR "Tolkien" and "TOLKIEN" both have key "tolkien", so they are equal.
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // Equal objects always share a type, so this hash agrees with equals.
        return type == null ? 0 : type.hashCode();
    }

    @Override
    public String toString() {
        return type + ":" + name;
    }
}
