/*
 * Deletes a set of cloud-synced documents and then asks the activity to resync. A caller uses one
 * of three entry points: runDelete hands the set to the subclass's synchronizer; showDeleteDialog
 * lets the user choose between deleting everywhere and deleting only from the cloud; deleteAll
 * stamps each document with the account owner and deletes them through the service. Both delete
 * paths run inside SyncRunTask and finish with onSyncComplete. That runs the caller's runnable and
 * then synchronizeCloud.
 */
package com.ixrovel.android.library.services.sync;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.synchro.model.SynchroAction;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ObservableAction;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.util.RunnableUtils;

import java.util.Set;
import io.reactivex.Observable;

public abstract class AbstractSyncDelete<T extends Document2> {
    private final Set<T> documents;
    protected final AppComponent appComponent;
    final CloudPreferences cloudPreferences;

    protected final MnoActivity activity;
    protected final Runnable runnable;

    protected AbstractSyncDelete(Set<T> set, AppComponent appComponent, MnoActivity mnoActivity, Runnable runnable) {
        this.documents = set;
        this.appComponent = appComponent;
        // The cloud preferences are read once here and shared with the dialog listener.
        this.cloudPreferences = appComponent.getCloudService().preferences;
        this.activity = mnoActivity;
        this.runnable = runnable;
    }

    public final void runDelete() {
        getSynchronizer().onSyncRequested(this.documents);
    }

    private final class DeleteChoiceListener implements DialogInterface.OnClickListener {
        private final RadioGroup radioGroup;
        private final Set<T> items;

        private DeleteChoiceListener(RadioGroup radioGroup, Set<T> set) {
            this.radioGroup = radioGroup;
            this.items = set;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            // Other buttons than the positive one do nothing.
            if (i == DialogInterface.BUTTON_POSITIVE) {
                // The checked button's tag is the SynchroAction attached in showDeleteDialog,
                // which always pre-checks one of the two buttons.
                SynchroAction synchroAction = (SynchroAction) ((RadioButton) this.radioGroup.findViewById(this.radioGroup.getCheckedRadioButtonId())).getTag();
                CloudPreferences cloudPreferences = AbstractSyncDelete.this.cloudPreferences;
                boolean z = synchroAction == SynchroAction.DELETE_EVERYWHERE_WITH_DEPS;
                // The preference is written only when the choice differs, so the next dialog opens
                // on the last choice.
                if (z != cloudPreferences.isDeleteFromEverywhere()) {
                    cloudPreferences.preferences.setBoolean("syncDeleteFromEverywhere", z);
                }
                // The delete runs first and onSyncComplete only after it; the items set is the one
                // captured when the dialog was built.
                new SyncRunTask(() -> AbstractSyncDelete.this.delete(this.items, synchroAction), () -> AbstractSyncDelete.this.onSyncComplete()).execute(activity);
            }
        }
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder create = DialogBuilder.create(this.activity);
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_cloud_delete, null);
        RadioGroup radioGroup = (RadioGroup) inflate.findViewById(R.id.radiogroup);
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.everywhere);
        // The tags map each radio button to the SynchroAction read back by DeleteChoiceListener.
        radioButton.setTag(SynchroAction.DELETE_EVERYWHERE_WITH_DEPS);
        RadioButton radioButton2 = (RadioButton) radioGroup.findViewById(R.id.only_cloud);
        radioButton2.setTag(SynchroAction.DELETE_FROM_CLOUD_WITH_DEPS);
        (this.cloudPreferences.isDeleteFromEverywhere() ? radioButton : radioButton2).setChecked(true);
        DeleteChoiceListener deleteChoiceListener = new DeleteChoiceListener(radioGroup, this.documents);
        // A null negative listener means Cancel only dismisses the dialog.
        create.setView(inflate).setTitle(R.string.cloud_delete_title).setPositiveButton(R.string.validate, deleteChoiceListener).setNegativeButton(R.string.cancel_label, null);
        DialogUtils.show(this.activity, create);
    }

    final void delete(Set set, SynchroAction synchroAction) {
        getService().delete(set, synchroAction);
    }

    private static final class SyncRunTask extends ObservableAction {
        private final Runnable task;
        private final Runnable onSuccess;

        private SyncRunTask(Runnable runnable, Runnable runnable1) {
            this.task = runnable;
            this.onSuccess = runnable1;
        }

        @Override
        protected final Observable<Boolean> createObservable() {
            // The task runs while the observable is created, and a single true result then reaches
            // onComplete.
            RunnableUtils.run(this.task);
            return Observable.just(true);
        }

        @Override
        protected final void onComplete(Object obj, ActivityWrapper activityWrapper) {
            super.onComplete((Boolean) obj, activityWrapper);
            // onSuccess runs only after the base completion handling.
            RunnableUtils.run(this.onSuccess);
        }
    }

    public final void deleteAll() {
        new SyncRunTask(() -> {
            Set<T> set = this.documents;
            for (T t : set) {
                // The subscription's account uuid is fetched again for each document and set as
                // its owner before the bulk delete.
                t.setOwner(Integer.valueOf(this.appComponent.getCloudService().getSubscription().getAccountUuid()));
            }
            // The delete call without a SynchroAction is used here, unlike the dialog path.
            getService().delete(set);
        }, this::onSyncComplete).execute(this.activity);
    }

    final void onSyncComplete() {
        // The caller's runnable runs before the cloud sync is triggered.
        RunnableUtils.run(this.runnable);
        this.activity.synchronizeCloud();
    }

    protected abstract BaseSynchronizer<T> getSynchronizer();

    protected abstract DocumentService<T> getService();
}
