/*
 * Turns an acquisition into the text of its action button.
 */
package com.ixrovel.android.opds.utils;

import com.ixrovel.opds.model.Acquisition;

public interface LabelProvider {

    String getLabel(Acquisition binding);
}
