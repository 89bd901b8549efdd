/*
 * Holds the inflater and container used to build purchase-link actions. ActionType pairs each
 * action's label string with a background attribute; RETURN is the only type.
 */
package com.ixrovel.android.opds.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixrovel.assimil.de.en_uk.german.R;

public final class PurchaseLinksUIHelper {

    public enum ActionType {
        RETURN(R.string.drm_loan_return, R.attr.opds_buy_bg);

        /**
         * These fields are public and not final, so code that uses the enum can change them.
         */
        public int stringRes;
        public int backgroundAttr;

        ActionType(int stringRes, int backgroundAttr) {
            this.stringRes = stringRes;
            this.backgroundAttr = backgroundAttr;
        }
    }

    public final LayoutInflater inflater;
    public final ViewGroup container;

    public PurchaseLinksUIHelper(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.container = container;
    }
}
