package com.ixrovel.android.purchases.adapters;

import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

/**
* Shows the cloud download status of a purchased book.
*
* @see Consumer
*/
final class CloudStatusConsumer implements Consumer {
    /**
     * Sets a purchased book's cloud status icon from the result of its downloaded check.
     */
    private final PurchasedBookAdapter adapter;

    private final PurchasedBookViewHolder viewHolder;

    @Override
    public final void accept(Object o) {

        final PurchasedBookAdapter adapter = this.adapter;
        final PurchasedBookViewHolder viewHolder = this.viewHolder;

        // The value must be a non-null Boolean; anything else fails on the cast or unboxing.
        boolean loaded = (Boolean) o;

        // The status shows only for books not yet downloaded, and only then is the download icon
        // set.
        viewHolder.setCloudStatusVisible(!loaded);

        if (!loaded) {
            viewHolder.cloudStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_download, 0, 0, 0);
        }
    }

    /** Constructor
     * @param adapter the PurchasedBookAdapter
     * @param viewHolder the View Holder*/
    CloudStatusConsumer(PurchasedBookAdapter adapter, PurchasedBookViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
}
