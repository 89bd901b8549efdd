/*
 * Lists DRM activations in a RecyclerView through an adapter over the app's DrmManager, and lets
 * the user add or deactivate accounts. Adding an account first checks connectivity on the io
 * scheduler, then delivers the result on the main thread to a consumer bound to the activity
 * lifecycle. Deactivating an account goes through a confirmation dialog whose negative path runs a
 * callback supplied by the caller. updateDisplay reloads the activations into the adapter, which
 * onCreate creates.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmInfo;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.decoration.ListItemDecorations;
import com.ixrovel.android.view.LayoutManagers;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.network.NetworkUtils;

import java.util.concurrent.Callable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ManageDrmAccountsActivity extends MnoActivity implements View.OnClickListener, ActivityWrapper {
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, ManageDrmAccountsActivity.class);
        // Marks the intent with a boolean extra that onCreate reads back.
        intent.putExtra("OPEN_MANAGE_DRM_ACCOUNTS_ACTIVITY", true);
        return intent;
    }

    public static Intent createIntentWithDrmInfo(final Context context, DrmInfo drmInfo) {
        final Intent intent = createIntent(context);
        // Adds the DrmInfo under its own extra, so its type must be one that Intent extras accept.
        intent.putExtra("DRM_INFOS_MANAGE_DRM_ACCOUNTS_ACTIVITY", drmInfo);
        return intent;
    }

    DrmManager drmManager;

    /**
     * Created in onCreate only when the list view is found in the layout.
     */
    DrmActivationsAdapter accountsAdapter;

    public static void gotoDRMPref(final Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    public final String getPageName() {
        return "ManageDrmAccountsActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drmManager = getApplicationInstance().getDrmManager();
        setTitle(R.string.settings_drm_accounts_category_title);

        setContentView(R.layout.drm_accounts_list);

        final RecyclerView listView = (RecyclerView) findViewById(R.id.drmAccountsListRv);
        if (listView != null) {
            listView.setHasFixedSize(true);
            listView.setLayoutManager(LayoutManagers.createLayoutManager(this));
            listView.addItemDecoration(new ListItemDecorations(this));
        }

        if (listView != null) {
            accountsAdapter = new DrmActivationsAdapter(this, drmManager);
            listView.setAdapter(accountsAdapter);
        }

        if (getIntent() != null) {
            getIntent().getBooleanExtra("OPEN_MANAGE_DRM_ACCOUNTS_ACTIVITY", false);
        }
    }

    @Override
    public final Toolbar setupSupportToolbar() {
        Toolbar tb = super.setupSupportToolbar();
        if (tb != null) {
            // The navigation icon uses this activity as its click listener, and onClick finishes
            // the screen.
            tb.setNavigationOnClickListener(this);
            tb.setTitle(R.string.settings_drm_accounts_category_title);
        }
        return tb;

    }

    public void addAccount() {
        // Starts the add flow without any prefilled DRM info.
        addAccount(null);
    }

    public void addAccount(DrmInfo info) {
        // Emits true when the device is offline. defer runs the check when the chain is
        // subscribed, on the io scheduler, rather than when it is built. The lifecycle binding
        // ends the stream at the activity's matching lifecycle event.
        Observable.defer((Callable) () -> Observable.just(Boolean.valueOf(!NetworkUtils.instance.isConnected())))
                .compose(RxLifecycleAndroid.bindActivity(lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DrmInfoConsumer(this, info));
    }

    public void updateDisplay() {
        // Reloads every activation and redraws the whole list.
        accountsAdapter.setActivations(drmManager.getActivations());
        accountsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        finish();
    }

    public void deactivateActivation(final DrmActivation activation, final Runnable onDialogCanceled) {
        final AlertDialog.Builder builder = DialogBuilder.newBuilder(this);

        // The title and message are only set when the activation has a provider.
        if (drmManager.findProvider(activation) != null) {
            builder.setTitle(drmManager.findProvider(activation).getActivationLabel(this, activation));
            builder.setMessage(R.string.drm_deactivate_account_popup_message);
        }

        builder.setCancelable(true);

        // OK passes the activation to the deactivation listener; No hands the cancel callback to
        // the dismiss listener.
        builder.setPositiveButton(R.string.ok_label, new DeactivateDrmClickListener(this, activation));
        builder.setNegativeButton(R.string.no, new DialogDismissClickListener(onDialogCanceled));
        DialogUtils.show(this, builder.create(), false);
    }

    /**
     * Runs the caller's callback through runSafely before cancelling the dialog.
     */
    static final void cancelDialog(Runnable onDialogCanceled, DialogInterface dialog) {
        RunnableUtils.runSafely(onDialogCanceled);
        dialog.cancel();

    }
}
