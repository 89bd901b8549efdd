package com.ixrovel.android.reader.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.zoomable.ZoomablePageView;
import com.ixrovel.assimil.de.en_uk.german.R;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

/**
 * The fit choice of page-based books (whole page, width or height), from the toolbar's fit button.
 * The choice is kept under "readerFit" and in the book's display options, and applied to the
 * zoomable page view.
 */
public final class FitPopup {

    public enum Fit {
        Both(FitMode.FIT_BOTH), Vertical(FitMode.FIT_VERTICAL), Horizontal(FitMode.FIT_HORIZONTAL);

        final FitMode mode;

        Fit(FitMode mode) {
            this.mode = mode;
        }
    }

    /** Told of each new fit. */
    public interface Listener {
        void onFitChanged(FitMode fitMode);
    }

    final SharedPreferences preferences;
    private final Toolbar toolbar;
    ReaderPresenter presenter;
    ZoomablePageView zoomablePageView;
    Fit fit = Fit.Both;
    boolean enabled;
    BalloonPopupMenu popup;

    /** The context is the reader's (the popup takes its own from the anchor). */
    public FitPopup(Context context, SharedPreferences preferences, Toolbar toolbar) {
        this.preferences = preferences;
        this.toolbar = toolbar;
    }

    /** The fit saved in the preferences; an unknown value gives Both. */
    void selectDefaultFit() {
        String name = preferences.getString("readerFit", Fit.Both.name());
        fit = Fit.Both;
        for (Fit f : Fit.values()) {
            if (f.name().equals(name)) {
                fit = f;
            }
        }
    }

    void applyFit() {
        notifyFitChanged();
    }

    /** The fit button shows only while fitting applies to the book. */
    void updateButton() {
        View button = toolbar != null ? toolbar.getButton(R.id.toolbar_fit) : null;
        if (button != null) {
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Stores the fit in the book's display options and applies it to the page view. */
    void notifyFitChanged() {
        if (presenter != null) {
            presenter.getSettings().displayOptions.fitMode = fit.mode;
        }
        if (zoomablePageView != null) {
            zoomablePageView.onFitChanged(fit.mode);
        }
    }

    /** Opens the list of fits under the button; the current one is checked. */
    void onFitClicked(View anchor) {
        popup = new BalloonPopupMenu(anchor);
        for (Fit f : Fit.values()) {
            final View.OnClickListener[] listener = new View.OnClickListener[1];
            BrushStyle item = new BrushStyle(f.name(), null, f == fit, v -> listener[0].onClick(v));
            listener[0] = new FitSelectedListener(this, f, popup);
            popup.addItem(item);
        }
        popup.show();
    }
}
