/*
 * Receives the loadBook result on the main thread. On true, it displays the page, sets up the
 * toolbar title, navigation and menu, and marks the page loaded. On false, it releases the page
 * through finish.
 */
package com.ixrovel.android.reader.activities;

import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

final class WebPageReadyConsumer implements Consumer<Object> {

    private final WebPageView view;

    @Override
    public final void accept(Object obj) {
        WebPageView webPage = this.view;
        // The item must be a Boolean, as WebPageReadyCallable emits; any other type fails the
        // cast.
        if (((Boolean) obj)) {
            webPage.webPagePresenter.display();
            if (webPage.toolbar != null && webPage.webPagePresenter.book != null) {
                webPage.toolbar.setTitle(webPage.webPagePresenter.book.getTitle());
                webPage.toolbar.setNavigationOnClickListener(new ReaderClickListener(webPage));
            }
            if (webPage.toolbar != null) {
                webPage.toolbar.getMenu().clear();
                webPage.toolbar.inflateMenu(R.menu.menu_web_page);
                ViewUtils.tintMenu(webPage.toolbar.getMenu(), ViewUtils.getAttrColor(webPage.toolbar.getContext(), R.attr.actionBarMenuColor));

                // In auto mode both items are hidden. Otherwise only the item that switches away
                // from the current mode shows: with night mode on, day_mode is visible and
                // night_mode is hidden.
                boolean autoMode = DateFormatUtils.isAutoMode();
                boolean nightMode = DateFormatUtils.isNightMode();
                ViewUtils.setVisible(webPage.toolbar.getMenu().findItem(R.id.night_mode), !autoMode && !nightMode);
                ViewUtils.setVisible(webPage.toolbar.getMenu().findItem(R.id.day_mode), !autoMode && nightMode);

                webPage.toolbar.setOnMenuItemClickListener(webPage.new WebPageMenuListener());
            }
            // Setting this stops onPanelOpened from loading the book again when the panel reopens.
            webPage.pageLoaded = true;
            return;
        }
        webPage.finish();
    }

    WebPageReadyConsumer(WebPageView webPageView) {
        this.view = webPageView;
    }
}
