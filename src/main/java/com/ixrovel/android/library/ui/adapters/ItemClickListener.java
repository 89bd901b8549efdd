/*
 * Receives the adapter position of a clicked row.
 */
package com.ixrovel.android.library.ui.adapters;

public interface ItemClickListener {
    void onClick(int position);
}
