/*
 * Holds the views of one purchases row and the purchase it shows, with small setters that the
 * adapter calls while binding. The view fields are package-private and are filled by the generated
 * binding, so the setters only work once that binding has run. Text goes through ViewUtils, and
 * book and position record which item the row currently shows.
 */
package com.ixrovel.android.purchases.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.purchases.activities.MyPurchasesActivity;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.android.utils.ViewUtils;

/**
 * A row of the purchases list: cover, title, store and date, DRM account, download state and the
 * return button. Its views are bound by {@link PurchasedBookViewHolder_ViewBinding}.
 */
public final class PurchasedBookViewHolder extends ViewHolder {
    TextView titleView;
    ImageView coverView;
    TextView noCoverTitleView;
    TextView tagsView;
    View itemInfosArea;
    ProgressBar downloadProgress;
    TextView cloudStatus;
    ViewGroup buttonsArea;
    TextView storeView;
    TextView accountView;
    ImageView storeLogo;

    /**
     * The purchase this row shows, as last set by setBook.
     */
    PurchaseItem book;
    private int position;

    @SuppressWarnings("unchecked")
    PurchasedBookViewHolder(PurchasedBookAdapter adapter, View itemView, MyPurchasesActivity activity) {
        // The base holder gets only the adapter and the row view, with no click listener and no
        // selection manager.
        super((RecyclerView.Adapter) adapter, null, itemView, null);
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setBook(PurchaseItem book) {
        this.book = book;
    }

    void hideTagsView() {
        ViewUtils.setGone(tagsView);
    }

    void setTitleText(String title) {
        ViewUtils.setText(titleView, title);
    }

    /** The store's name and the purchase date on one line. */
    void setStoreTextAndLogo(String storeName, String date) {
        // For store "S" and date "D" the line reads "S - D", and with a null date only the store
        // name is shown.
        ViewUtils.setText(storeView, date != null ? storeName + " - " + date : storeName);
        // The logo is always hidden here, whatever the store.
        ViewUtils.setGone(storeLogo);
    }

    void setAccountText(String account) {
        ViewUtils.setTextOrGone(accountView, account);
    }

    void setCloudStatusVisible(boolean visible) {
        ViewUtils.setVisible(cloudStatus, visible);
    }

    ImageView getCoverView() {
        return coverView;
    }
}
