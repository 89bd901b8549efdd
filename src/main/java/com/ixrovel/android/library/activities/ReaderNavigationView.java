/*
 * Navigation panel shown in the reader. Its items forward clicks to the ReaderActivity set through
 * setNavigationActionClient, and their visibility follows the open book, the license and the cloud
 * sync state. ReaderNavigationView_ViewBinding wires the views and click handlers.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.helpdesk.DeskUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;

import logging.core.Logger;

import org.apache.commons.lang.StringUtils;
public class ReaderNavigationView extends BaseGlobalNavigationView {

    @BindView(R.id.info_item) protected View infoItem;
    @BindView(R.id.buy_full_version_item) protected View buyFullVersionItem;
    @BindView(R.id.update_version_item) protected View updateVersionItem;
    @BindView(R.id.deactivate_item) protected View deactivateItem;
    @BindView(R.id.help_item) protected View helpItem;

    /**
     * Null until setNavigationActionClient runs; every click handler and updateItemsVisibility
     * dereference it.
     */
    private ReaderActivity navigationActivity;

    public ReaderNavigationView(Context context) {
        super(context);
    }

    public ReaderNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateLastSync() {
        super.updateLastSync();

        CloudService cloudService = BookariApplication.getInstance().getCloudService();
        // The refresh item is hidden while a cloud sync is running and shown otherwise.
        ViewUtils.setVisible(refreshItem, !cloudService.isSyncing());
    }

    @OnClick
    public void goToTableOfContent() {
        navigationActivity.goToTableOfContent();
    }

    @OnClick
    public void goToProgress() {
        navigationActivity.goToProgress();
    }

    @OnClick
    public void bookInfos() {
        navigationActivity.openBookInfos();
    }

    @OnClick
    public void buyFullVersion() {
        navigationActivity.buyFullVersion();
    }

    @OnClick
    public void updateVersion() {
        navigationActivity.updateVersion();
    }

    @OnClick
    public void deactivateLicense() {
        navigationActivity.deactivateLicense();
    }

    @OnClick
    public void help() {
        // Opens the contact form tagged "Help from App", using the reader's cloud service.
        DeskUtils.startContactUs(navigationActivity, navigationActivity.getApplicationInstance().getCloudService(), "Help from App");
    }

    public void setNavigationActionClient(ReaderActivity readerActivity) {
        // Both the base view and this view keep the activity.
        super.setNavigationActionClient(readerActivity);
        this.navigationActivity = readerActivity;
    }

    public void updateDeactivateItemVisibility(boolean activated) {
        ViewUtils.setVisible(deactivateItem, activated);
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The buy item shows only for a
     * known book with a blank bookstore download URL. The update item needs a presenter, a version
     * checker and an available update. The help item follows license support.
     */
    public void updateItemsVisibility(final BookInfos bookInfos) {
        Logger.debug("updateItemsVisibility: " + bookInfos);
        navigationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setVisible(infoItem, true);
                ViewUtils.setVisible(buyFullVersionItem, bookInfos != null && StringUtils.isBlank(bookInfos.downloadFromBookstoreUrl));
                ReaderPresenter useCase = navigationActivity.getPresenter();
                ViewUtils.setVisible(updateVersionItem, useCase != null && useCase.versionChecker != null && useCase.versionChecker.hasUpdate(bookInfos));
                boolean hasAppSupport = navigationActivity.getApplicationInstance().licenseManager.hasSupport();
                ViewUtils.setVisible(helpItem, hasAppSupport);
                // The deactivate item is always hidden here, even if
                // updateDeactivateItemVisibility showed it earlier.
                ViewUtils.setGone(deactivateItem);
            }
        });
    }
}
