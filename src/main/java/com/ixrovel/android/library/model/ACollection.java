/*
 * Holds one row of the collections tree and builds the tree from a flat list of collections. build
 * makes a section node and calls setChildren, which links each collection under its parent's node;
 * exclude, checkCollections and the equality methods then work on that tree. Rows that are not
 * user collections have no metadata, and both getId and equals tell them apart by their kind and
 * section.
 */
package com.ixrovel.android.library.model;

import com.hw.cookie.document.metadata.CollectionInfo;
import com.hw.cookie.document.metadata.MetadataType;
import com.hw.cookie.document.service.DocumentCallback;
import com.ixrovel.android.utils.TreeNode;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of the collections tree shown in the filter panel and the collection pickers: a section
 * (its title), a metadata category, the "edit collections" row, or one of the user's collections
 * (its {@link CollectionInfo}) with its sub-collections as children.
 */
public class ACollection extends TreeNode<ACollection> {

    /** The kinds of rows of the tree. */
    public enum Type {
        /** A section of the tree (e.g. "Collections"), holding the user's collections. */
        STOCK_COLLECTION(R.layout.filters_item_category),
        /** A collection the user made. */
        USER_COLLECTION(R.layout.filters_item),
        /** A metadata category (authors, tags...). */
        CATEGORY(R.layout.filters_item_category),
        /** The row that opens the collections editor. */
        EDIT_COLLECTIONS(R.layout.filters_item_category);

        /** The layout of the row. */
        public final int layoutId;

        Type(int layoutId) {
            this.layoutId = layoutId;
        }
    }

    public final Type type;
    public final String name;
    /** The id of the section the node belongs to. */
    public final int sectionId;
    /** The user's collection (null for the other kinds). */
    public final CollectionInfo metadata;
    /** The category of a CATEGORY row. */
    public MetadataType metadataType;
    /** The number of documents of a user collection; negative when not counted. */
    public int itemCount = -1;
    /** Whether the row shows its edit controls. */
    public boolean controlsVisible;
    /** Whether the collection is ticked in a picker. */
    public boolean checked;
    /** The service the collections come from. */
    public DocumentCallback<?> service;

    public ACollection(Type type, String name, int sectionId) {
        this.type = type;
        this.name = name;
        this.sectionId = sectionId;
        this.metadata = null;
    }

    /** A node for one of the user's collections. */
    public ACollection(CollectionInfo metadata) {
        this.type = Type.USER_COLLECTION;
        this.name = metadata.getDisplayName();
        this.sectionId = 0;
        this.metadata = metadata;
    }

    /**
     * @param tree the user's collections, parents before their children, each with its parent set
     * @return a section node named so, holding the collections as a tree
     */
    public static ACollection build(String name, List<CollectionInfo> tree, int sectionId, Type type, boolean expanded) {
        ACollection root = new ACollection(type, name, sectionId);
        root.setChildren(tree);
        root.expanded = expanded;
        return root;
    }

    /** Replaces the children by the collections (parents before their children). */
    public void setChildren(List<CollectionInfo> tree) {
        // Old children are dropped first, so calling this twice does not duplicate rows.
        children.clear();
        Map<CollectionInfo, ACollection> nodes = new HashMap<>();
        for (CollectionInfo info : tree) {
            ACollection node = new ACollection(info);
            nodes.put(info, node);
            // The parent's node is found only if the parent came earlier in the list; a collection
            // whose parent comes later or is absent is attached directly under this node instead.
            ACollection parent = info.parent != null ? nodes.get(info.parent) : null;
            (parent != null ? parent : this).children.add(node);
        }
    }

    public void setService(DocumentCallback<?> service) {
        this.service = service;
    }

    /** Removes the collection, and its sub-collections, from the tree under this node. */
    public void exclude(CollectionInfo collection) {
        // Works depth first: a matching child is removed with its whole subtree, and each
        // non-matching child is searched in turn, so every occurrence below this node goes.
        for (Iterator<ACollection> it = children.iterator(); it.hasNext(); ) {
            ACollection child = it.next();
            if (collection.equals(child.metadata)) {
                it.remove();
            } else {
                child.exclude(collection);
            }
        }
    }

    /** @return the collection's id; for the other kinds, a negative id of their kind and section */
    public long getId() {
        // Non-user rows get -1 - ordinal - 8 × section. For example, a CATEGORY row (ordinal 2) in
        // section 3 gives -1 - 2 - 24 = -27. With four kinds, each kind-and-section pair with a
        // non-negative section gets its own negative id.
        return metadata != null && metadata.id != null ? metadata.id : -1L - type.ordinal() - 8L * sectionId;
    }

    /** Ticks the collections of the ids (and unticks the others), under this node too. */
    public void checkCollections(Set<Long> ids) {
        // Every node in the subtree is set, ticked or unticked, so an earlier tick does not
        // linger; section rows can also match through their negative id.
        checked = ids.contains(getId());
        for (ACollection child : children) {
            child.checkCollections(ids);
        }
    }

    /** @return whether this node shows the collection */
    public boolean isFor(CollectionInfo collection) {
        return collection != null && collection.equals(metadata);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ACollection)) {
            return false;
        }
        ACollection other = (ACollection) o;
        // Collection rows are equal when their collections are, and other rows are equal when they
        // have the same kind and section, whatever their name. A collection row never equals a
        // non-collection row.
        return metadata != null ? metadata.equals(other.metadata) : other.metadata == null && type == other.type && sectionId == other.sectionId;
    }

    @Override
    public int hashCode() {
        // Matches equals by using the collection's hash, or else kind and section combined, so
        // nodes work as map keys.
        return metadata != null ? metadata.hashCode() : type.hashCode() * 31 + sectionId;
    }
}
