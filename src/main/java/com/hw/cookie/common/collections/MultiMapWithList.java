/*
 * Offers one factory that returns ActionMap.create(), a LinkedHashMap-backed map whose keys keep
 * insertion order.
 */
package com.hw.cookie.common.collections;

/**
 * Makes an {@link ActionMap} whose values are kept in lists, in the order they are added.
 */
public final class MultiMapWithList {

    private MultiMapWithList() {
    }

    public static <K, V> ActionMap<K, V> createWithList() {
        return ActionMap.create();
    }
}
