package com.hw.cookie.document.metadata;

import com.hw.cookie.synchro.model.SynchroInfo2;
import com.hw.cookie.synchro.model.SynchroState;

import java.util.Date;

/**
 * One metadata value (an author, a tag, a folder...) as stored in a metadata table. The name is
 * also offered as {@link #label}, {@link #value} and {@link #key}, the names the views read it by;
 * {@link #setName} keeps them together.
 */
public class Metadata2 {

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

    public SynchroInfo2 syncInfo = new SynchroInfo2();

    /** Number of documents linked to this metadata. */
    public int count;

    public int documentCount;

    public Metadata2(TypeMetadata type, String name) {
        this.type = type;
        setName(name);
    }

    /** A metadata of the given type and name, or null when the type is unknown or the name blank. */
    public static Metadata2 create(TypeMetadata type, String name) {
        if (type == null || name == null || name.trim().isEmpty()) {
            return null;
        }
        return type == TypeMetadata.COLLECTION ? new CollectionInfo(name.trim()) : new Metadata2(type, name.trim());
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

    public final void setName(String name) {
        this.name = name;
        this.label = name;
        this.value = name;
        this.key = name == null ? null : name.toLowerCase();
    }

    public String getValue() {
        return name;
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

    /** Same type and same name, case ignored: the rule the metadata tables merge duplicates by. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Metadata2)) {
            return false;
        }
        Metadata2 other = (Metadata2) o;
        return type == other.type && (key == null ? other.key == null : key.equals(other.key));
    }

    @Override
    public int hashCode() {
        return (type == null ? 0 : type.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
    }

    @Override
    public String toString() {
        return type + ":" + name;
    }
}
