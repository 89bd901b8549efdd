/*
 * Routes clicks from all rows of a SelectionPopup. A view with a tag is treated as a colour
 * button, and its tag becomes the new highlight colour. Otherwise the view id picks the action:
 * colour picker, note creation, a presenter request, a style change, deletion or an overflow menu.
 * Direct actions use the highlight captured at bind time. The colour picker and the overflow menu
 * entries read the popup's highlight field when they run.
 */
package com.ixrovel.android.reader.dialogs;

import android.support.v7.widget.IconizedMenu;
import android.support.v7.widget.IconizedMenuHelper;
import android.util.Log;
import android.view.View;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.library.ui.adapters.MenuEntry;
import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.android.library.view.HighlightColorPicker.ColorPickCallback;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public final class SelectionPopupClickListener implements View.OnClickListener {

    private final SelectionPopup popup;
    private final Highlight highlight;

    @Override
    public final void onClick(View v) {
        int i;
        SelectionPopup popup2 = popup;
        Highlight highlight2 = highlight;
        // Any tagged view takes the colour path whatever its id, so action buttons must stay
        // untagged.
        if (v.getTag() != null) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                // String tags are parsed as hexadecimal; for example, "ff8800" gives 0xff8800.
                i = Integer.parseInt(tag.toString(), 16);
            } else if (tag instanceof Integer) {
                i = ((Integer) tag).intValue();
            } else {
                String msg = "Unhandled object class " + tag.getClass() + ": only String and Integer are supported";
                Log.w("SelectionPopup", msg, new InvalidParameterException(msg));
                // A tag of any other type is logged and falls back to 0, which becomes opaque
                // black below.
                i = 0;
            }
            // Full alpha is forced, so the tag "ff8800" applies 0xffff8800.
            popup2.applyColor(0xff000000 | i);
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.color_picker) {
            // The picker starts from the popup's current colour and passes its choice to
            // applyColor; the boolean argument is ignored.
            new HighlightColorPicker(popup2.presenter.getActivityHost(), popup2.highlight.getColor(), popup2.presenter.getPresenter().getReaderView().getReaderChrome().getContentLayout(), new ColorPickCallback() {
                @Override
                public final void onColorPicked(int color, boolean b) {
                    popup.applyColor(color);
                }
            }).show();
            return;
        }
        HighlightPresenter highlightPresenter = popup2.presenter;
        if (viewId == R.id.text_note) {
            // Note creation gets the captured highlight and the content type of the chosen note
            // kind.
            highlightPresenter.createHighlight(highlight2, ContentType.TEXT);
        } else if (viewId == R.id.graph_note) {
            highlightPresenter.createHighlight(highlight2, ContentType.SKETCH);
        } else if (viewId == R.id.share) {
            popup2.presenter.postShare(highlight2);
        } else if (viewId == R.id.dictionary) {
            // The dictionary button posts an edit-note request, and the tts button below posts a
            // go-to-highlight request, both for the captured highlight.
            popup2.presenter.postEditNote(highlight2);
        } else if (viewId == R.id.tts) {
            popup2.presenter.postGotoHighlight(highlight2);
        } else if (viewId == R.id.copy) {
            popup2.presenter.postCopyText(highlight2);
        } else {
            if (viewId == R.id.highlight_style_underline) {
                popup2.applyStyle(HighlightStyle.STYLE_UNDERLINE);
            } else if (viewId == R.id.highlight_style_strikethrough) {
                popup2.applyStyle(HighlightStyle.STYLE_STRIKETHROUGH);
            } else if (viewId == R.id.highlight_style_highlight) {
                popup2.applyStyle(HighlightStyle.STYLE_HIGHLIGHT);
            } else if (viewId == R.id.highlight_style_side_mark) {
                popup2.applyStyle(HighlightStyle.STYLE_SIDE_MARK);
            } else if (viewId == R.id.highlight_style_selection) {
                popup2.applyStyle(HighlightStyle.STYLE_SELECTION);
            } else if (viewId == R.id.delete) {
                // Deletion goes to the annotation presenter through syncAnnotation.
                popup2.listener.syncAnnotation(highlight2);
            } else if (viewId == R.id.more_btn) {
                IconizedMenu popupMenu = new IconizedMenu(v.getContext(), v);
                List<MenuEntry> entries = new ArrayList<>();
                // Share and copy are always offered; delete only when the popup's highlight is
                // deletable.
                entries.add(new MenuEntry(popup2.context3, R.string.share_label, R.drawable.toolbar_share, new ShareMenuItemListener(popup2)));
                entries.add(new MenuEntry(popup2.context3, R.string.copy_label, R.drawable.toolbar_copy, new CopyMenuItemListener(popup2)));
                if (popup2.isDeletable()) {
                    entries.add(new MenuEntry(popup2.context3, R.string.delete_label, R.drawable.toolbar_delete, new DeleteMenuItemListener(popup2)));
                }
                IconizedMenuHelper.populateMenu(popupMenu, entries);
                popupMenu.show();
            } else {
                // Any other id is only logged.
                Log.w("SelectionPopup", "Unhandled button !");
            }
        }
    }

    public SelectionPopupClickListener(SelectionPopup selectionPopup, Highlight highlight2) {
        popup = selectionPopup;
        highlight = highlight2;
    }
}
