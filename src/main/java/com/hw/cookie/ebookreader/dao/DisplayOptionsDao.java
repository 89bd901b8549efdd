/*
 * A row store for DisplayOptions keyed by an int id. update and delete act through the id that
 * insert assigns, so options must be inserted before either can reach them.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.ebookreader.store.LayoutStore;

/** Stores the display options of books and reading positions. */
public interface DisplayOptionsDao extends LayoutStore {

    /** @return true when exactly one row was deleted */
    boolean delete(int id);

    /** Inserts the options and gives them their new id; true when one row was written. */
    boolean insert(DisplayOptions displayOptions);

    boolean update(DisplayOptions displayOptions);

    /** The options with that id, or null. */
    DisplayOptions findById(int id);
}
