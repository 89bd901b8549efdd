/*
 * Adapts a list of DRM vendor configurations into spinner rows, each showing a vendor's display
 * name.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.hw.cookie.drm.DrmVendorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The DRM vendors a user can sign in to, by name, for the account spinner of the login dialog; the
 * spinner's positions are those of {@link #configs}.
 */
public final class DrmVendorAdapter extends ArrayAdapter<String> {
    public final List<DrmVendorConfig> configs;

    public DrmVendorAdapter(final Context context, final List<? extends DrmVendorConfig> configs) {
        // The adapter gets its own growable list so that the add calls below can fill it.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        // Because the caller's list is copied, later changes to it cannot shift the positions that
        // map rows to configs.
        this.configs = new ArrayList<>(configs);
        for (final DrmVendorConfig config : this.configs) {
            // Names are added in list order, so row i shows configs.get(i).
            add(config.getDisplayName());
        }
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
