/*
 * Keeps several metadata values per type but treats types flagged unique specially when adding.
 * Instances come only from create(), which backs the map with an EnumMap, so keys follow
 * TypeMetadata declaration order and cannot be null.
 */
package com.hw.cookie.document.grouping;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Multi-value map of metadata by type, with special handling of unique types.
 */
public final class UniqueMetadataMap extends ActionMap<TypeMetadata, Metadata2> {

	@Override
	public void add(TypeMetadata key, Metadata2 value) {
		// For a unique type, an equal value already present is removed before the value is added
		// again.
		if (key.unique && contains(key, value))
			remove(key, value);
		super.add(key, value);
	}

	@Override
	public void putAll(TypeMetadata key, Collection<Metadata2> values) {
		// A one-element collection for a unique type is stored as a singleton. If that element is
		// null, nothing is stored and the call still returns.
		if (key.unique && values.size() == 1) {
			Metadata2 metadata = values.iterator().next();
			if (metadata != null)
				super.putAll(key, Collections.singleton(metadata));
			return;
		}

		super.putAll(key, values);
	}

	public static ActionMap<TypeMetadata, Metadata2> create() {
		return new UniqueMetadataMap(new EnumMap<TypeMetadata, Collection<Metadata2>>(TypeMetadata.class));
	}

	private UniqueMetadataMap(Map<TypeMetadata, Collection<Metadata2>> map) {
		super(map);
	}
}
