/*
 * Builds a balloon menu of display actions anchored to a view; each entry closes the menu and
 * forwards its action id to the reader view. Callers set fixedLayout and reflowMode before showing
 * it, and nonEpub picks between the two sets of ids.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;
import android.view.View;

import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

/**
 * The display settings under the toolbar's settings button: text smaller, text larger and screen
 * orientation (the page-based variants for a book that is not an EPUB). Each item is run by the
 * reader view as the toolbar item of the same id.
 */
public final class DisplaySettingsPopup {
    private final Context context;
    private final ReaderView readerView;
    private final boolean nonEpub;
    /**
     * Read by showDisplaySettingsPopup, so the caller must set it before each show.
     */
    public boolean fixedLayout;
    public boolean reflowMode;
    public DisplayOptions displaySettings;
    public BalloonPopupMenu popup;

    /** The presenter is the open book's (the settings come through the public fields). */
    public DisplaySettingsPopup(Context context, ReaderView readerView, ReaderPresenter presenter, boolean nonEpub) {
        this.context = context;
        this.readerView = readerView;
        this.nonEpub = nonEpub;
    }

    /** Font sizes apply to reflowed text only: a fixed layout gets the orientation alone. */
    public void showDisplaySettingsPopup(View anchor) {
        // A new menu is built on every call; the field holds the one shown last, so its items can
        // dismiss it.
        popup = new BalloonPopupMenu(anchor);
        // The font items appear unless the layout is fixed and not reflowed: fixedLayout true with
        // reflowMode false leaves only the orientation item.
        if (!fixedLayout || reflowMode) {
            addItem(R.string.font_smaller, nonEpub ? R.id.bookreader_smaller_font_btn : R.id.bookreader_smaller_font_btn_epub, anchor);
            addItem(R.string.font_larger, nonEpub ? R.id.bookreader_larger_font_btn : R.id.bookreader_larger_font_btn_epub, anchor);
        }
        addItem(R.string.screen_orientation_label, nonEpub ? R.id.screen_orientation_pdf : R.id.screen_orientation_epub, anchor);
        popup.show();
    }

    private void addItem(int title, final int actionId, final View anchor) {
        popup.addItem(new BrushStyle(context.getString(title), null, false, v -> {
            // The menu is dismissed before the action runs, and the menu's anchor is passed along
            // with the id.
            popup.dismiss();
            readerView.onViewAction(actionId, anchor);
        }));
    }
}
