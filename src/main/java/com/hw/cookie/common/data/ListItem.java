/*
 * Gives list views one method to read an item's label text.
 */
package com.hw.cookie.common.data;

/**
 * An item of a filter list, shown by its label.
 */
public interface ListItem {

    String getLabel();
}
