/*
 * Draws a text view's content in one of a highlight's styles. setHighlightStyle and
 * setHighlightColor only store the style and the color, and nothing is redrawn until
 * updateTextColor runs. updateTextColor rebuilds the text as a plain SpannableString and puts one
 * span over all of it; for the side mark it instead sets a colored bar as the left compound
 * drawable. Call it after setText and after each change of style or color.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.hw.cookie.ebookreader.model.HighlightStyle;

/**
 * The text of a highlight in a note row, drawn the way the highlight is drawn in the book: on its
 * color, underlined, struck through, or with a side mark.
 */
public class HighlightTextView extends AppCompatTextView {
    /**
     * Used when setHighlightStyle is never called: the text gets a background-color span.
     */
    private HighlightStyle style = HighlightStyle.STYLE_HIGHLIGHT;
    /**
     * Used when setHighlightColor is never called.
     */
    private int color = Color.YELLOW;

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightStyle(HighlightStyle style) {
        this.style = style;
    }

    /** The color of the highlight (ARGB); also the color its selection is drawn with. */
    @Override
    public void setHighlightColor(int color) {
        super.setHighlightColor(color);
        this.color = color;
    }

    /** Draws the text again in the highlight's style and color. */
    public void updateTextColor() {
        CharSequence text = getText();
        if (text == null) {
            return;
        }
        // toString() drops the spans of an earlier call, so calling this again does not stack an
        // underline on top of a background, for example.
        SpannableString styled = new SpannableString(text.toString());
        Object span = null;
        ColorDrawable mark = null;
        switch (style) {
            case STYLE_UNDERLINE:
                span = new UnderlineSpan();
                break;
            case STYLE_STRIKETHROUGH:
                span = new StrikethroughSpan();
                break;
            case STYLE_SIDE_MARK:
                mark = new ColorDrawable(color);
                // The bar is 4 dp wide and one line high: at a density of 2.5 the width is
                // round(10.0) = 10 px.
                mark.setBounds(0, 0, Math.round(4 * getResources().getDisplayMetrics().density), getLineHeight());
                break;
            // Covers STYLE_HIGHLIGHT and every other style not matched above.
            default:
                span = new BackgroundColorSpan(color);
                break;
        }
        if (span != null) {
            styled.setSpan(span, 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Runs for every style, so a side mark set by an earlier call is removed (mark is null)
        // when the style changes.
        setCompoundDrawables(mark, null, null, null);
        setText(styled);
    }
}
