/*
 * Forwards each call to the matching ActionMap factory: a LinkedHashMap-backed map, an
 * EnumMap-backed one for enum keys, or the immutable empty map.
 */
package com.hw.cookie.common.collections;

/**
 * Makes {@link ActionMap}s.
 */
public final class MultiValueMapFactory {

    private MultiValueMapFactory() {
    }

    public static <K, V> ActionMap<K, V> create() {
        return ActionMap.create();
    }

    public static <K extends Enum<K>, V> ActionMap<K, V> create(Class<K> keyType) {
        return ActionMap.create(keyType);
    }

    public static <K, V> ActionMap<K, V> emptyMap() {
        return ActionMap.empty();
    }
}
