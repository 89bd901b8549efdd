/*
 * Shows rotating tips in a dialog and decides when they are due. shouldShow checks the
 * tips-enabled flag and the time of the last tip. show and the dialog's Next button both go
 * through showNextTip, which reads a stored index, wraps it to the start and saves the following
 * index before showing. The tip list is built once, on first use, from tips flagged for everyone
 * plus tips gated by feature checks. All state lives in the shared preferences, which
 * TipsDialogClickListener also writes.
 */
package com.ixrovel.android.popups;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrovel.android.Tip;
import com.ixrovel.android.CoreFeatures;
import com.ixrovel.android.FeatureFlags.FeatureAccess;
import com.ixrovel.android.ReaderFeatures;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;
import java.util.List;

public final class TipsManager implements PopupPresenter {
    private final ActivityWrapper host;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-visible so TipsDialogClickListener can store the enabled flag.
     */
    final SharedPreferences prefs;

    /**
     * Null until getTips first runs, then kept for this instance.
     */
    private List<Tip> tips;

    public TipsManager(ActivityWrapper host2, SharedPreferences prefs2) {
        this.prefs = prefs2;
        this.host = host2;
        this.context = host2.getContext();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final void show(PopupDismissedCallback dismissListener) {
        showNextTip(dismissListener);
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final boolean shouldShow() {
        if (isTipsEnabled()) {
            // Zero when no tip has been shown, so the first check is due at once; for example,
            // last shown at T, a check at T+19h gives false and at T+21h gives true.
            long started = this.prefs.getLong("prefTipsLastTime", 0);
            // Show again once 20 hours have passed since the last tip
            if (System.currentTimeMillis() > 72000000 + started) {
                return true;
            }
            // A stored time in the future (clock changed) is reset to now
            if (started > System.currentTimeMillis()) {
                saveLastShownTime();
            }
        }
        // Tips turned off, or a tip shown within the last 20 hours, give false.
        return false;
    }

    public void showNextTip(PopupDismissedCallback dismissListener) {
        int next = this.prefs.getInt("prefTipsNext", 0);
        // Wraps a stale or past-the-end index: with 6 tips and a stored 6, next becomes 0 and 1 is
        // saved; the list always holds READER_EPUB_THEMES and READER_TTS, so index 0 exists.
        if (next >= getTips().size()) {
            next = 0;
        }
        this.prefs.edit().putInt("prefTipsNext", next + 1).apply();
        showTip(getTips().get(next), dismissListener);
    }

    public void showTip(Tip tip, PopupDismissedCallback dismissListener) {
        AlertDialog.Builder builder = DialogBuilder.createBuilder(this.context);
        View view = this.inflater.inflate(R.layout.dialog_tips_panel, null);
        TextView content = (TextView) view.findViewById(R.id.tip);
        // Text comes from the tip's string resource, formatted with its params.
        content.setText(this.context.getString(tip.getContentKey(), tip.getContentParams()));
        if (tip.getDrawableId() != null) {
            // The optional icon is drawn at the start of the text.
            content.setCompoundDrawablesWithIntrinsicBounds(tip.getDrawableId().intValue(), 0, 0, 0);
        }
        // This id comes from another library's resource class, so the layout must use it for the
        // checkbox.
        CheckBox showTips = (CheckBox) view.findViewById(com.desk.android.sdk.R.id.checkbox);
        // Checked means tips are off, so the box starts as the inverse of the stored flag.
        showTips.setChecked(!isTipsEnabled());
        // One listener serves both buttons: it always saves the checkbox, and only positive
        // advances.
        TipsDialogClickListener clickListener = new TipsDialogClickListener(this, showTips);
        builder.setTitle(R.string.tips);
        builder.setPositiveButton(R.string.next, clickListener);
        builder.setNegativeButton(R.string.dismiss, clickListener);
        // Dismissal goes to the callback from show; a null one is skipped.
        builder.setOnDismissListener(new DismissCallbackListener(dismissListener));
        builder.setView(view);
        DialogUtils.show(this.host, builder);
        // Recorded for every tip shown, including via Next, which restarts the 20-hour wait.
        saveLastShownTime();
    }

    /**
     * The order of additions fixes the rotation order used by the stored index.
     */
    private List<Tip> getTips() {
        if (this.tips == null) {
            this.tips = new ArrayList();
            for (Tip tip : Tip.values()) {
                if (tip.isDisplayToAll()) {
                    addTip(tip);
                }
            }
            // The view-modes tip is added only when all five library view modes are enabled.
            if (ReaderFeatures.isListViewEnabled() && ReaderFeatures.isGridViewEnabled() && ReaderFeatures.isCoverViewEnabled() && ReaderFeatures.isShelfViewEnabled() && ReaderFeatures.isDetailViewEnabled()) {
                addTip(Tip.LIBRARY_VIEW_MODES);
            }
            addTip(Tip.READER_EPUB_THEMES);
            // The import tip needs both import and sync enabled.
            if (ReaderFeatures.isImportEnabled() && FeatureAccess.FeatureAccessExtra.isSyncEnabled()) {
                addTip(Tip.LIBRARY_IMPORT);
            }
            addTip(Tip.READER_TTS);
            if (CoreFeatures.isCloudEnabled()) {
                addTip(Tip.CLOUD_USING_SYNC);
            }
        }
        return this.tips;
    }

    private void addTip(Tip tip) {
        this.tips.add(tip);
    }

    private void saveLastShownTime() {
        this.prefs.edit().putLong("prefTipsLastTime", System.currentTimeMillis()).apply();
    }

    private boolean isTipsEnabled() {
        return this.prefs.getBoolean("prefTipsShow", true);
    }
}
