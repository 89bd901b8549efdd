/*
 * Lets a list show a count next to each item.
 */
package com.hw.cookie.common.data;

/**
 * A list item that shows how many things it stands for.
 */
public interface CountedItem {

    int getCount();
}
