/*
 * Runs the highlight toolbar panel. It registers itself with the highlight presenter for position
 * callbacks and wires the page-turn and picker buttons to the reader view's click listener. Taps
 * on tagged color buttons go to a listener that sets the presenter's color. Entering an active
 * state turns on the presenter's selection and sets the highlight style, and the Enabled state
 * repaints the selected-color swatch. On narrow widths layoutButtons hides the extra colors behind
 * a more button, which opens a popup list of them.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.android.library.view.reader.Panel;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

public final class HighlightPanel extends Panel implements HighlightPresenter.PositionListener {
    /**
     * Popup entries, rebuilt by HighlightPickerClickListener each time the more button is tapped;
     * null until the first tap.
     */
    List<HighlightButton> highlightButtons;
    private final HighlightPresenter presenter;
    ReaderView host;
    /**
     * Swatch showing the current color; its context is also used to resolve color resources.
     */
    final View selectedColorView;
    private View moreButton;
    private View colorPicker;
    View.OnClickListener colorClickListener;

    /**
     * One entry of the more popup: the layout it inflates, the color resource it is tinted with
     * (-1 for none) and its click action.
     */
    static final class HighlightButton {
        @LayoutRes
        final int layoutRes;
        final int color;
        final View.OnClickListener clickListener;

        HighlightButton(@LayoutRes int layoutRes, int color, View.OnClickListener clickListener, ListPopupWindow host) {
            this.layoutRes = layoutRes;
            this.color = color;
            // Wrapped so that the popup closes after the action runs.
            this.clickListener = new DismissingClickListener(clickListener, host);
        }
    }

    public HighlightPanel(ReaderView host, View view, HighlightPresenter presenter) {
        super(view);
        this.presenter = presenter;
        this.host = host;
        // Registered so that the presenter can call onPositionChanged.
        this.presenter.listeners.add(this);
        this.selectedColorView = findView(R.id.highlight_color_selected);
        // The four page buttons and the picker all share the reader view's click listener.
        findView(R.id.previous_page).setOnClickListener(host.getClickListener());
        findView(R.id.next_page).setOnClickListener(host.getClickListener());
        findView(R.id.previous_page_bis).setOnClickListener(host.getClickListener());
        findView(R.id.next_page_bis).setOnClickListener(host.getClickListener());
        ViewGroup buttonsPanel = (ViewGroup) rootView.findViewById(R.id.buttons_panel);
        this.moreButton = rootView.findViewById(R.id.more_btn);
        this.colorPicker = rootView.findViewById(R.id.highlight_color_picker);
        this.colorPicker.setOnClickListener(host.getClickListener());
        this.colorClickListener = new HighlightColorListener(presenter);
        rootView.addOnLayoutChangeListener(new HighlightLayoutListener(this, buttonsPanel));
        for (int i = 0; i < buttonsPanel.getChildCount(); i++) {
            View colorView = buttonsPanel.getChildAt(i);
            // Only image buttons that carry a tag count as color buttons; HighlightColorListener
            // turns that tag into a color.
            if (colorView instanceof ImageButton && colorView.getTag() != null) {
                colorView.setOnClickListener(this.colorClickListener);
            }
        }
        this.moreButton.setOnClickListener(new HighlightPickerClickListener(this));
    }

    /**
     * Tints the button with a color resource and returns it, or returns null when the layout has
     * no view with that id.
     */
    private ImageButton findColorButton(int buttonId, int color) {
        ImageButton button = (ImageButton) rootView.findViewById(buttonId);
        if (button != null) {
            button.setColorFilter(ContextCompat.getColor(selectedColorView.getContext(), color));
        }
        return button;
    }

    @Override
    protected final void onStateChanged() {
        if (presenter != null) {
            HighlightPresenter highlightPresenter = this.presenter;
            // Active states turn the presenter's selection on and inactive ones turn it off; the
            // style is forced to highlight only on activation.
            boolean highlightSelectionEnabled = state.isActive();
            highlightPresenter.selectionState.setActive(highlightSelectionEnabled);
            if (highlightSelectionEnabled) {
                highlightPresenter.highlightStyle = HighlightStyle.STYLE_HIGHLIGHT;
            }
            // The swatch is repainted only when the state is exactly Enabled.
            boolean shown = state == Panel.State.Enabled;
            if (shown) {
                applyColor(this.presenter.getCurrentColor());
            }
        }
        super.onStateChanged();
    }

    /**
     * Image buttons get a tint from toColor with the alpha byte forced to 0xFF, so 0x80FFEB3B
     * becomes 0xFFFFEB3B. Other views get the raw color as their background.
     */
    private void applyColor(int color) {
        if (selectedColorView instanceof ImageButton) {
            ViewUtils.setImageTint((ImageButton) selectedColorView, HighlightColorPicker.toColor(Integer.valueOf(color)) | 0xff000000);
        } else {
            selectedColorView.setBackgroundColor(color);
        }
    }

    @Override
    public final void onPositionChanged(int position) {
        // The reported value is passed to applyColor as the color to show.
        applyColor(position);
    }

    // On a narrow panel the extra colors move into the "more" popup.
    final void layoutButtons(ViewGroup buttonsPanel) {
        boolean isStateEnabled = state.isActive();
        Context context = rootView.getContext();
        // Compact only while active and narrower than 480dp. At a density of 2 that is 960 px, so
        // a width of 720 px counts as compact.
        boolean small = isStateEnabled && rootView.getMeasuredWidth() < DisplayUtils.dpToPx(context, 480);
        // Yellow is tinted too, but it always stays visible.
        findColorButton(R.id.highlight_color_yellow, R.color.defaultHighlightColor);
        ImageButton greenColor = findColorButton(R.id.highlight_color_green, R.color.highlightColorGreen);
        ImageButton blueColor = findColorButton(R.id.highlight_color_blue, R.color.highlightColorBlue);
        ImageButton pinkColor = findColorButton(R.id.highlight_color_pink, R.color.highlightColorPink);
        // In compact mode green, blue, pink and the picker are hidden and the more button is
        // shown; otherwise the reverse.
        ViewUtils.setVisibleOrGone(greenColor, !small);
        ViewUtils.setVisibleOrGone(blueColor, !small);
        ViewUtils.setVisibleOrGone(pinkColor, !small);
        ViewUtils.setVisibleOrGone(colorPicker, !small);
        ViewUtils.setVisibleOrGone(moreButton, small);
        // Forces a fresh measure and redraw after the visibility changes.
        buttonsPanel.forceLayout();
        buttonsPanel.invalidate();
        buttonsPanel.requestLayout();
    }
}
