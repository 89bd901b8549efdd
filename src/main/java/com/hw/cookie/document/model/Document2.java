/*
 * Holds the columns every stored document shares (local and cloud ids, title, dates, synchro
 * state, reader engine, owner) and its metadata grouped by TypeMetadata, while subclasses say
 * which DocumentType they are. Every metadata read returns a new list, so callers may change it
 * without touching the document, though the Metadata2 objects in it are the stored ones. Writes go
 * through addMetadata, removeMetadata and the two setMetadata forms, which the plural-named
 * methods just forward to.
 */
package com.hw.cookie.document.model;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.grouping.UniqueMetadataMap;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.synchro.model.SynchroInfo2;
import com.hw.cookie.synchro.model.SynchroItem;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A stored document (book or annotation): the columns every document table shares and the
 * metadata linked to it, grouped by type.
 */
public abstract class Document2 extends BaseDocument implements SynchroItem {

    public Integer id;

    public Integer uuid;

    /** Cloud revision of the document's row. */
    public SynchroInfo2 synchroInfo = new SynchroInfo2();

    private String title;

    private Date created;

    private Date lastAccess;

    private Date lastEdit;

    private SynchroState synchroState = SynchroState.LOCAL;

    /** The engine that opens the document; UNKNOWN until one is chosen. */
    private ReaderSDK readerSdk = ReaderSDK.UNKNOWN;

    /** Cloud account that owns the document, or null. */
    private Integer owner;

    /**
     * Both addMetadata and removeMetadata take the key from m.type, so a metadata must keep its
     * type while linked or removal looks under the wrong key.
     */
    private final ActionMap<TypeMetadata, Metadata2> metadata = UniqueMetadataMap.create();

    /** BOOK or ANNOTATION; decides which cloud file types belong to the document. */
    public abstract DocumentType getDocumentType();

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUuid() {
        return uuid;
    }

    /** True once the document has an id on the cloud side. */
    public boolean hasUuid() {
        // Null and 0 both mean no cloud id: uuid 5 gives true, 0 or null gives false.
        return uuid != null && uuid != 0;
    }

    public void setUuid(Integer uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreationDate() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastAccessDate() {
        return lastAccess;
    }

    public void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    public Date getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(Date lastEdit) {
        this.lastEdit = lastEdit;
    }

    public SynchroState getSynchroState() {
        return synchroState;
    }

    public void setSynchroState(SynchroState synchroState) {
        this.synchroState = synchroState;
    }

    public ReaderSDK getReaderSdk() {
        return readerSdk;
    }

    public void setReaderSdk(ReaderSDK readerSdk) {
        this.readerSdk = readerSdk;
    }

    public Integer getOwner() {
        return owner;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    /** True when a newer version of the document is known; a subclass that tracks versions says so. */
    public boolean hasNewVersion() {
        return false;
    }

    /** The metadata of the given type, an empty collection when there is none. */
    public List<Metadata2> getMetadata(TypeMetadata type) {
        Collection<Metadata2> values = metadata.get(type);
        // get can give null for a type never added; either way a new ArrayList comes back, empty
        // or a copy.
        return values == null ? new ArrayList<Metadata2>() : new ArrayList<>(values);
    }

    /** The names of the metadata of the given type, joined by ", "; "" when there is none. */
    public String getMetadataValue(TypeMetadata type) {
        StringBuilder value = new StringBuilder();
        for (Metadata2 m : getMetadata(type)) {
            // Puts ", " only before the second and later entries, so values A and B give "A, B",
            // one gives "A" and none gives "". It joins m.value, while hasMetadata compares
            // getName.
            if (value.length() > 0) {
                value.append(", ");
            }
            value.append(m.value);
        }
        return value.toString();
    }

    public List<Metadata2> getMetadatas(TypeMetadata type) {
        return getMetadata(type);
    }

    /** Every linked metadata, all types together. */
    public List<Metadata2> getAllMetadata() {
        List<Metadata2> all = new ArrayList<>();
        // Follows TypeMetadata.values() order, so the result is grouped by type in declaration
        // order.
        for (TypeMetadata type : TypeMetadata.values()) {
            all.addAll(getMetadata(type));
        }
        return all;
    }

    public boolean hasMetadata(TypeMetadata type, String name) {
        for (Metadata2 m : getMetadata(type)) {
            // Compares ignoring case; metadata with a null name never match, and a null name
            // argument matches nothing since equalsIgnoreCase(null) is false.
            if (m.getName() != null && m.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void addMetadata(Metadata2 m) {
        metadata.add(m.type, m);
    }

    public void removeMetadata(Metadata2 m) {
        metadata.remove(m.type, m);
    }

    /** Replaces the metadata of one type. */
    public void setMetadata(TypeMetadata type, Collection<Metadata2> values) {
        // Clearing first makes this a replacement, and an empty collection leaves the type with
        // none. The values are filed under the given type, not their own m.type, so removeMetadata
        // finds one only when the two agree.
        metadata.removeAll(type);
        metadata.putAll(type, values);
    }

    public void setMetadatas(TypeMetadata type, Collection<Metadata2> values) {
        setMetadata(type, values);
    }

    /** Replaces all metadata with the given list. */
    public void setMetadata(List<Metadata2> values) {
        metadata.clear();
        // Each value goes in under its own m.type, so a mixed list is spread over several types
        // and every type absent from it ends up empty.
        for (Metadata2 m : values) {
            addMetadata(m);
        }
    }
}
