/*
 * Saves the URL typed into the popup's urlInput for the popup's book, under the given key, through
 * sharing.updateBookUrl.
 */
package com.ixrovel.android.cloud.share;

final class TextSubmitRunnable implements Runnable {
    private final RecommendPopup owner;
    private final String key;

    TextSubmitRunnable(RecommendPopup recommendPopup, String str) {
        this.owner = recommendPopup;
        this.key = str;
    }

    @Override
    public final void run() {
        RecommendPopup popup = this.owner;
        String key = this.key;
        // The field is read when the runnable runs, not when it is built, so the latest text is
        // used.
        String text = popup.urlInput.getText().toString();
        popup.sharing.updateBookUrl(popup.bookInfos, key, text);
    }
}
