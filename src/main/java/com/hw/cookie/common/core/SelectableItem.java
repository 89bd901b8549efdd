package com.hw.cookie.common.core;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
