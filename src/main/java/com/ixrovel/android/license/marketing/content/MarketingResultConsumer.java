/*
 * Acts on the result of the content URL check. If the URL was reached, it builds a cancelable
 * dialog whose web view loads the content, and both the dismiss button and a cancel go through the
 * popup's onDismiss. Any other status skips the dialog and tells the callback at once that the
 * popup is done. A status saying the network is up also sends a crash report holding the URL.
 */
package com.ixrovel.android.license.marketing.content;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.android.license.marketing.MarketingOperation;
import com.ixrovel.android.popups.PopupDismissedCallback;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.util.Collections;

final class MarketingResultConsumer implements Consumer<NetworkUtils.NetworkStatus> {
    private final MarketingPopup checker;
    private final MarketingOperation operation;
    private final PopupDismissedCallback popup;

    @Override // Consumer
    public final void accept(NetworkUtils.NetworkStatus networkStatus) {
        MarketingPopup marketingPopup = this.checker;
        MarketingOperation marketingOperation = this.operation;
        PopupDismissedCallback popupDismissedCallback = this.popup;
        // Only a successful URL access shows the dialog, so no empty page is ever shown.
        if (networkStatus == NetworkUtils.NetworkStatus.URL_ACCESSED_SUCCESFULLY) {
            AlertDialog.Builder builder = DialogBuilder.createBuilder(marketingPopup.activity);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.dismiss, new MarketingDialogListener(marketingPopup, popupDismissedCallback));
            // Cancelling by the back key or a touch outside takes the same path as the dismiss
            // button, so the callback is told in both cases.
            builder.setOnCancelListener(dialog -> marketingPopup.onDismiss(popupDismissedCallback, dialog));
            View inflate = LayoutInflater.from(marketingPopup.activity).inflate(R.layout.dialog_webview_no_padding, null);
            SafeStdWebView safeStdWebView = (SafeStdWebView) inflate.findViewById(R.id.webview_widget);
            safeStdWebView.loadUrl(marketingOperation.contentUrl);
            safeStdWebView.setWebViewClient(new MarketingPopup.ContentWebViewClient(marketingPopup, marketingOperation));
            builder.setView(inflate);
            DialogUtils.show(marketingPopup.activity, builder);
        } else if (popupDismissedCallback != null) {
            popupDismissedCallback.onGlobalPopupDismissed();
        }
        // network is up but the content URL could not be reached
        if (networkStatus == NetworkUtils.NetworkStatus.NETWORK_AVAILABLE) {
            // This check is separate from the branch above, so the report is sent besides telling
            // the callback.
            CrashReports.report(new Exception("" + marketingOperation.contentUrl), Collections.emptyMap());
        }
    }

    MarketingResultConsumer(MarketingPopup marketingPopup, MarketingOperation marketingOperation, PopupDismissedCallback popupDismissedCallback) {
        this.checker = marketingPopup;
        this.operation = marketingOperation;
        this.popup = popupDismissedCallback;
    }
}
