/*
 * Arrow popup shown for a selection or highlight, with a row of style buttons, a row of colours
 * and a row of actions. The constructor inflates and tints the rows. bindHighlight must then run:
 * it sets the highlight, refreshes the colour and style buttons and attaches one
 * SelectionPopupClickListener to all three rows. Clicks come back through applyColor and
 * applyStyle, which change the highlight via HighlightPresenter and refresh the buttons.
 * Dismissing the popup saves the highlight. The copy, share and delete menu listeners read the
 * highlight field when they are clicked.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.popup.ArrowPopupWindow;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.RgbUtils;

public final class SelectionPopup extends ArrowPopupWindow {

    private final boolean hasStyleRow;
    private final boolean optionsEnabled;
    private final ImageButton textNoteButton;
    private final ImageButton graphNoteButton;
    private final ImageButton deleteButton;
    /**
     * Colour palettes keyed by HighlightStyle id. A style with no entry here, such as
     * STYLE_SELECTION, hides the colour row.
     */
    private static final SparseArray<int[]> colorsByStyle;
    /**
     * Set by bindHighlight. Every update method reads it, so none of them may run before a
     * highlight is bound.
     */
    public Highlight highlight;
    final HighlightPresenter presenter;
    final Context context3;
    public final ViewGroup topLine;
    public final ViewGroup colorsLine;
    public final ViewGroup bottomLine;
    /**
     * Receives delete requests through syncAnnotation.
     */
    final AnnotationPresenter listener;
    private ImageButton highlightButton;
    private ImageButton strikethroughButton;
    private ImageButton sideMarkButton;
    private ImageButton selectionButton;
    private ImageButton underlineButton;

    static {
        // One four-colour palette is shared by strikethrough, underline and side mark; the
        // highlight style gets its own five colours.
        int[] colorsDefault = {R.color.lineColorBlack, R.color.lineColorBlue, R.color.lineColorRed, R.color.lineColorGreen};
        colorsByStyle = new SparseArray<>();
        colorsByStyle.put(HighlightStyle.STYLE_HIGHLIGHT.id, new int[]{R.color.defaultHighlightColor, R.color.highlightColorGreen, R.color.highlightColorBlue, R.color.highlightColorPink, R.color.highlightColorOrange});
        colorsByStyle.put(HighlightStyle.STYLE_STRIKETHROUGH.id, colorsDefault);
        colorsByStyle.put(HighlightStyle.STYLE_UNDERLINE.id, colorsDefault);
        colorsByStyle.put(HighlightStyle.STYLE_SIDE_MARK.id, colorsDefault);
    }

    public SelectionPopup(View anchorView, AnnotationPresenter annotationsListener, HighlightPresenter highlightPresenter) {
        super(anchorView);
        listener = annotationsListener;
        presenter = highlightPresenter;
        context3 = anchorView.getContext();
        hideTitle();
        hasStyleRow = true;
        optionsEnabled = true;
        View contentView = inflateContent(R.layout.selection_popup_options);
        topLine = (ViewGroup) contentView.findViewById(R.id.top_line);
        colorsLine = (ViewGroup) contentView.findViewById(R.id.colors);
        bottomLine = (ViewGroup) contentView.findViewById(R.id.bottom_line);
        if (hasStyleRow) {
            underlineButton = (ImageButton) topLine.findViewById(R.id.highlight_style_underline);
            strikethroughButton = (ImageButton) topLine.findViewById(R.id.highlight_style_strikethrough);
            highlightButton = (ImageButton) topLine.findViewById(R.id.highlight_style_highlight);
            sideMarkButton = (ImageButton) topLine.findViewById(R.id.highlight_style_side_mark);
            selectionButton = (ImageButton) topLine.findViewById(R.id.highlight_style_selection);
        } else {
            highlightButton = (ImageButton) bottomLine.findViewById(R.id.highlight_style_highlight);
        }
        textNoteButton = (ImageButton) bottomLine.findViewById(R.id.text_note);
        graphNoteButton = (ImageButton) bottomLine.findViewById(R.id.graph_note);
        deleteButton = (ImageButton) bottomLine.findViewById(R.id.delete);
        // The text-to-speech button is always shown; the copy button only when the presenter
        // allows copying.
        ViewUtils.setVisible(bottomLine.findViewById(R.id.tts), true);
        ViewUtils.setVisible(bottomLine.findViewById(R.id.copy), highlightPresenter.copyAllowed);
        // A single theme colour tints every icon in all three rows.
        int color = getThemeColor();
        ViewUtils.tint(textNoteButton, color);
        ViewUtils.tint(graphNoteButton, color);
        ViewUtils.tint(deleteButton, color);
        if (hasStyleRow) {
            ViewUtils.tint(underlineButton, color);
            ViewUtils.tint(strikethroughButton, color);
            ViewUtils.tint(sideMarkButton, color);
            ViewUtils.tint(selectionButton, color);
        } else {
            ViewUtils.tint(highlightButton, color);
        }
        ViewUtils.tint((ImageView) bottomLine.findViewById(R.id.tts), color);
        ViewUtils.tint((ImageView) bottomLine.findViewById(R.id.copy), color);
        ViewUtils.tint((ImageView) bottomLine.findViewById(R.id.dictionary), color);
        ViewUtils.tint((ImageView) bottomLine.findViewById(R.id.share), color);
    }

    public final void bindHighlight(Highlight h) {
        highlight = h;
        // Both refreshes read the highlight just assigned, so the assignment must come first.
        updateColorButtons();
        updateStyleButtons();
        // For WORD content the style and colour rows are hidden after the refresh, which leaves
        // only the bottom row.
        if (highlight.getContentType() == ContentType.WORD) {
            ViewUtils.setGone(topLine);
            ViewUtils.setGone(colorsLine);
        }
        // The new listener captures h, so its direct actions keep using this highlight even if the
        // field changes later.
        View.OnClickListener onClickListener = new SelectionPopupClickListener(this, h);
        ViewUtils.setOnClickListener(topLine, onClickListener);
        ViewUtils.setOnClickListener(colorsLine, onClickListener);
        ViewUtils.setOnClickListener(bottomLine, onClickListener);
    }

    public void updateColorButtons() {
        if (!optionsEnabled) {
            return;
        }
        // Looks up the palette by style id. For example, STYLE_HIGHLIGHT gives five colours and
        // STYLE_SELECTION gives none.
        int[] colors = colorsByStyle.get(highlight.getStyle().id);
        if (colors == null) {
            colorsLine.setVisibility(View.INVISIBLE);
            return;
        }
        colorsLine.setVisibility(View.VISIBLE);
        // Both the highlight's colour and each palette colour pass through stripAlpha, so the
        // selected button is found by comparing like with like.
        int color = RgbUtils.stripAlpha(highlight.getColor());
        // The last child of the colors line is not a color button
        for (int i = 0; i < colorsLine.getChildCount() - 1; i++) {
            ImageButton colorButton = (ImageButton) colorsLine.getChildAt(i);
            // Buttons beyond the palette's length are hidden. With the four-colour palette, button
            // 4 is hidden while buttons 0 to 3 show.
            if (i >= colors.length) {
                colorButton.setVisibility(View.INVISIBLE);
            } else {
                colorButton.setVisibility(View.VISIBLE);
                int colorToApply = RgbUtils.stripAlpha(ContextCompat.getColor(context3, colors[i]));
                // The Integer tag is what SelectionPopupClickListener reads back as the colour to
                // apply.
                colorButton.setTag(colorToApply);
                colorButton.setSelected(colorToApply == color);
                // OR with 0xff000000 makes the tint opaque; for example, 0x00ff8800 becomes
                // 0xffff8800.
                ViewUtils.tint(colorButton, 0xff000000 | colorToApply);
            }
        }
    }

    public void updateStyleButtons() {
        if (hasStyleRow) {
            setStyleSelected(underlineButton, HighlightStyle.STYLE_UNDERLINE);
            setStyleSelected(strikethroughButton, HighlightStyle.STYLE_STRIKETHROUGH);
            setStyleSelected(highlightButton, HighlightStyle.STYLE_HIGHLIGHT);
            setStyleSelected(sideMarkButton, HighlightStyle.STYLE_SIDE_MARK);
            setStyleSelected(selectionButton, HighlightStyle.STYLE_SELECTION);
        }
        boolean hasNote = false;
        // The note buttons show only for styles other than STYLE_SELECTION whose content type
        // reports isEmpty().
        if (highlight.getStyle() != HighlightStyle.STYLE_SELECTION && highlight.getContentType().isEmpty()) {
            hasNote = true;
        }
        ViewUtils.setVisible(textNoteButton, hasNote);
        // The sketch-note button also needs the presenter to report that the text is selectable.
        ViewUtils.setVisible(graphNoteButton, hasNote && presenter.isTextSelectable());
        ViewUtils.setVisible(deleteButton, isDeletable());
    }

    boolean isDeletable() {
        // Only STYLE_SELECTION is not deletable. This hides the delete button and leaves delete
        // out of the overflow menu.
        return highlight.getStyle() != HighlightStyle.STYLE_SELECTION;
    }

    private void setStyleSelected(View button, HighlightStyle style) {
        if (button != null) {
            // A button counts as selected only when the highlight's style is that exact constant.
            button.setSelected(highlight.getStyle() == style);
        }
    }

    void applyColor(int highlightColor) {
        HighlightPresenter presenter2 = presenter;
        Highlight highlightToSave = highlight;
        // Colours are compared as full ints, alpha included. An equal colour skips the presenter
        // calls, but the buttons are still refreshed.
        if (highlightToSave.getColor() != highlightColor) {
            // The presenter gets the new colour for the highlight's current style before the
            // highlight itself is updated and redrawn.
            presenter2.setStyleColor(highlightColor, highlightToSave.getStyle());
            highlightToSave.color = highlightColor;
            presenter2.refreshHighlightView(highlightToSave);
        }
        updateColorButtons();
    }

    void applyStyle(HighlightStyle style) {
        presenter.setHighlightStyle(highlight, style);
        // Colours are refreshed because the palette depends on the style. The style buttons then
        // update their selection and the visibility of the note and delete buttons.
        updateColorButtons();
        updateStyleButtons();
    }

    @Override
    public final void onDismiss() {
        super.onDismiss();
        // Every dismissal saves the bound highlight after the base popup has handled the
        // dismissal.
        presenter.saveHighlight(highlight);
    }

    @Override
    public final void showAt(Rect rect, int anchor) {
        super.showAt(rect, anchor);
        // The refresh runs only after the base class has shown the window at the given rectangle.
        updatePopup(false);
    }
}
