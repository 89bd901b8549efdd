/*
 * Keeps a list of values per key on top of a plain map that the factory methods choose: a
 * LinkedHashMap, an EnumMap, or an immutable empty map. A key gets its ArrayList on its first add
 * and loses it when remove takes out its last value, so through add and remove no key holds an
 * empty list. Reads of a missing key give an immutable empty list rather than null.
 */
package com.hw.cookie.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from each key to a list of values (the synchro actions of a type, the metadata of a
 * document, the boxes of a page, ...). Keys keep their insertion order, or their declaration
 * order for an enum key map.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class ActionMap<K, V> {

    private final Map<K, Collection<V>> map;

    /**
     * Protected so that subclasses can back the multimap with another map; the map is used as
     * given, not copied.
     */
    protected ActionMap(Map<K, Collection<V>> map) {
        this.map = map;
    }

    public static <K, V> ActionMap<K, V> create() {
        return new ActionMap<>(new LinkedHashMap<K, Collection<V>>());
    }

    public static <K extends Enum<K>, V> ActionMap<K, V> create(Class<K> keyType) {
        // EnumMap takes no null key, so add(null, v) throws NullPointerException here, unlike the
        // LinkedHashMap of create().
        return new ActionMap<>(new EnumMap<K, Collection<V>>(keyType));
    }

    /**
     * @return a map that holds nothing and takes nothing
     */
    public static <K, V> ActionMap<K, V> empty() {
        // Every add on this map throws UnsupportedOperationException, since the immutable empty
        // map refuses put; reads and remove still work and find nothing.
        return new ActionMap<>(Collections.<K, Collection<V>>emptyMap());
    }

    /**
     * Adds the value at the end of the key's list.
     */
    public void add(K key, V value) {
        Collection<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    public void put(K key, V value) {
        add(key, value);
    }

    /**
     * Adds each value at the end of the key's list.
     */
    public void putAll(K key, Collection<V> values) {
        // An empty collection adds nothing and creates no key.
        for (V value : values) {
            add(key, value);
        }
    }

    public boolean contains(K key, V value) {
        Collection<V> values = map.get(key);
        return values != null && values.contains(value);
    }

    /**
     * Removes one occurrence of the value from the key's list, and the key once its list is empty.
     */
    public boolean remove(K key, V value) {
        Collection<V> values = map.get(key);
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            map.remove(key);
        }
        return true;
    }

    /**
     * Removes the key with its values.
     *
     * @return the values the key had, an empty list if none
     */
    public Collection<V> removeAll(K key) {
        Collection<V> values = map.remove(key);
        return values != null ? values : Collections.<V>emptyList();
    }

    /**
     * @return the key's values (the live list), an empty list if none
     */
    public Collection<V> get(K key) {
        // A list taken from here and emptied by the caller keeps its key in keySet and leaves
        // isEmpty false; the empty list given for a missing key throws on add.
        Collection<V> values = map.get(key);
        return values != null ? values : Collections.<V>emptyList();
    }

    /**
     * @return the number of values of the key
     */
    public int countOf(K key) {
        return get(key).size();
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public Set<K> keys() {
        return keySet();
    }

    /**
     * @return every value of every key, in key order
     */
    public Collection<V> values() {
        // Copies into a new list, so the result is a snapshot that later adds do not change.
        List<V> values = new ArrayList<>();
        for (Collection<V> keyValues : map.values()) {
            values.addAll(keyValues);
        }
        return values;
    }

    public void clear() {
        map.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
