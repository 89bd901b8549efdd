/*
 * Forwards each spinner choice's position to the helper, which opens that volume unless the
 * explorer is already inside it. Clearing the selection does nothing.
 */
package com.ixrovel.android.explorer.sdcard;

import android.view.View;
import android.widget.AdapterView;

/**
 * A volume chosen in the storage spinner.
 */
final class StorageSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SdCardSpinnerHelper helper;

    StorageSelectedListener(SdCardSpinnerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        helper.onStorageSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
