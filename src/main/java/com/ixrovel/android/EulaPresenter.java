/*
 * Decides at splash time whether the licence dialog must be shown. The constructor hands
 * preference loading to an RxJava IO thread, and EulaPrefsLoader then posts the activity's check
 * to the main thread. checkEula skips the dialog when acceptance is stored; otherwise it shows the
 * bundled HTML licence with accept, reject and cancel listeners that share this presenter's prefs
 * and activity.
 */
package com.ixrovel.android;

import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrovel.android.library.activities.SplashScreenActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import io.reactivex.schedulers.Schedulers;

public final class EulaPresenter implements EulaStatus {
    final SplashScreenActivity activity;
    /**
     * Written on the IO thread and read on the main thread; null until the loader has run.
     */
    SharedPreferences prefs;

    public EulaPresenter(SplashScreenActivity activity) {
        this.activity = activity;
        // Preferences are loaded off the main thread
        Schedulers.io().scheduleDirect(new EulaPrefsLoader(this, activity));
    }

    @Override
    public final boolean isEulaAccepted() {
        // Null prefs count as not accepted, so a check run too early shows the dialog.
        return this.prefs != null ? this.prefs.getBoolean("eula.accepted", false) : false;
    }

    /**
     * Called once prefs are loaded (see {@link EulaPrefsLoader}).
     */
    @Override
    public final void checkEula() {
        if (isEulaAccepted()) {
            this.activity.gotoNext();
            return;
        }
        AlertDialog.Builder builder = DialogBuilder.newBuilder(this.activity);
        builder.setTitle(R.string.eula_title);
        // Cancelable, so a back press reaches EulaCancelListener and finishes the activity instead
        // of leaving the splash stuck.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.accept_label, new EulaAcceptListener(this));
        builder.setNegativeButton(R.string.dont_accept_label, new EulaRejectListener(this));
        builder.setOnCancelListener(new EulaCancelListener(this));
        // Inflated without a parent because the dialog owns the view once it is set.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_textview, null);
        ((HtmlTextView) view.findViewById(R.id.textview_widget)).setHtml(DisplayUtils.readRawResource(R.raw.eula_en));
        builder.setView(view);
        DialogUtils.show(this.activity, builder.create(), false);
    }
}
