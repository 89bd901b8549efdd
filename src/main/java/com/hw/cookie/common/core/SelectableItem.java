package com.hw.cookie.common.core;

import java.util.Comparator;

/**
 * A value shown in a list where the user can select it.
 *
 * @param <T> the type of value
 */
public class SelectableItem<T> {

    public final T value;

    private boolean selected;

    public SelectableItem(T value) {
        this.value = value;
    }

    /**
     * @return an id made from the value's hash code, or null for a null value
     */
    public Long getId() {
        return value == null ? null : Long.valueOf(value.hashCode());
    }

    /**
     * @return an order of items by their values, in the given order of values
     */
    public static <T> Comparator<SelectableItem<T>> byItem(final Comparator<? super T> valueOrder) {
        return new Comparator<SelectableItem<T>>() {
            @Override
            public int compare(SelectableItem<T> a, SelectableItem<T> b) {
                return valueOrder.compare(a.value, b.value);
            }
        };
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
