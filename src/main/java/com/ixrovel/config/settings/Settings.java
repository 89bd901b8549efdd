package com.ixrovel.config.settings;

import com.ixrovel.settings.PreferenceStore;

/**
 * The stored settings the library data manager is created with.
 */
public interface Settings extends PreferenceStore {
}
