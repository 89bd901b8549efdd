package com.ixrovel.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    /**
     * Partition the given collection in a collection of (smaller) collections of given maxItems size.
     * <p/>
     * {a, b, c, d, e} with maxItems=2 => {{a, b}, {c, d}, {e}}
     *
     * @param collection : collection to partition
     * @param maxItems   : maximum size of each subcollection
     * @return the partitioned collection
     */
    public static <T> List<List<T>> partition(Collection<T> collection, int maxItems) {
        List<List<T>> result = new ArrayList<>();

        // no partition required
        if (collection.size() <= maxItems) {
            result.add(new ArrayList<>(collection));
            return result;
        }

        // many subcollections
        List<T> currentMax = null;
        for (T item : collection) {
            // create partition once needed
            if (currentMax == null) {
                currentMax = new ArrayList<>();
            }

            // fill partition and flush in final result once maxed
            currentMax.add(item);
            // Equality is tested only after add, so each filled partition holds exactly maxItems
            // items.
            if (currentMax.size() == maxItems) {
                result.add(currentMax);
                currentMax = null;
            }
        }

        // don't forget last partition if not empty
        if (currentMax != null) {
            result.add(currentMax);
        }

        return result;
    }

    /**
     * @param a1 first collection to compare
     * @param a2 second collection to compare
     * @return true if both are null, or if they have the same size and a1 contains all elements of a2
     */
    public static boolean sameElements(Collection<?> a1, Collection<?> a2) {
        if (a1 != null || a2 != null) {
            if (a1 == null || a2 == null) {
                return false;
            }
            // Equal size plus containsAll ignores duplicate counts. For example, {a, a, b} and {a,
            // b, b} match.
            if (a1.size() != a2.size() || !containsAll(a1, a2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Companion function to Collection#containsAll which handle null cases.
     *
     * @param a1 The containing collection
     * @param a2 The contained collection
     * @return true if both are null, or if a1 contains all elements of a2
     */
    public static boolean containsAll(Collection<?> a1, Collection<?> a2) {
        if (a1 == null && a2 == null) {
            return true;
        }
        if (a1 == null) {
            return false;
        }
        // Throws NullPointerException if a2 is null while a1 is not.
        return a1.containsAll(a2);
    }

    public static Integer min(Collection<Integer> collection) {
        if (collection == null) return null;
        if (collection.isEmpty()) return null;
        int min = Integer.MAX_VALUE;
        for (Integer val : collection) {
            // Null elements throw NullPointerException on unboxing.
            if (val < min) {
                min = val;
            }
        }
        return min;
    }

    public static Integer max(Collection<Integer> collection) {
        if (collection == null) return null;
        if (collection.isEmpty()) return null;
        int max = Integer.MIN_VALUE;
        for (Integer val : collection) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    public static <T> T firstOrNull(Collection<T> collection) {
        // Returns the first element in iteration order.
        return collection != null && collection.size() > 0 ? collection.iterator().next() : null;
    }

    public static <T> List<T> toList(SparseArray<T> array) {
        // Values are taken in ascending key order, and the keys are dropped.
        if (array == null) return null;
        List<T> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

}
