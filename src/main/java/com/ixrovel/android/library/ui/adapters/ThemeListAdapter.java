/*
 * Shows themes as a list. Each row has the theme name, checked when it matches the listener's
 * current selection, and an "Aa" sample drawn with that theme's colors, font family and style.
 * Each row view is tagged with its theme name and given a ThemeClickListener, which writes the
 * selection back and refreshes the list. The selection is therefore held by the listener, not by
 * the adapter.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.Gravity;
import android.graphics.Color;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.utils.SimpleListAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.Font;
import com.ixrovel.utils.ThemeBuilder;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
public final class ThemeListAdapter extends SimpleListAdapter<String> {
    /**
     * Fetches the shared instance once. It builds each theme's settings for the preview sample.
     */
    private final CssPreferenceManager cssPreferenceManager = CssPreferenceManager.getInstance();
    /**
     * Package-visible so ThemeClickListener can reach it.
     */
    ThemeSelectionListener listener;

    public interface ThemeSelectionListener {
        String getSelectedTheme();

        void setSelectedTheme(String str);
    }

    public ThemeListAdapter(Context context, Collection<String> collection, int i, ThemeSelectionListener themeSelectionListener) {
        super(context, collection, R.layout.theme_list_item);
        this.listener = themeSelectionListener;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = view;
        if (view2 == null) {
            // Recycled views are reused, and only a new row is inflated, with no parent.
            view2 = this.inflater.inflate(this.layoutResId, null);
        }
        // Each bind sets a new listener and updates the tag, so a recycled row always reports the
        // theme it now shows.
        view2.setOnClickListener(new ThemeClickListener(this));
        String str = getItem(i);
        view2.setTag(str);
        if (str != null) {
            CheckedTextView checkedTextView = (CheckedTextView) view2.findViewById(com.google.android.gms.R.id.title_view);
            TextView textView = (TextView) view2.findViewById(R.id.textview_widget);
            int typefaceStyle = Typeface.BOLD;
            boolean selected = false;
            if (checkedTextView != null) {
                checkedTextView.setVisibility(View.VISIBLE);
                checkedTextView.setText(str);
                // StringUtils.equals accepts nulls, so a null selection leaves every row
                // unchecked.
                if (StringUtils.equals(this.listener.getSelectedTheme(), str)) {
                    selected = true;
                }
                checkedTextView.setChecked(selected);
            }
            if (textView != null) {
                textView.setText("Aa");
                ThemeBuilder theme = this.cssPreferenceManager.buildTheme(str, false, true);
                // OR with -16777216 (0xFF000000) forces full opacity, so a color stored without
                // alpha such as 0x336699 draws as 0xFF336699. Missing colors fall back to a white
                // background and black text.
                textView.setBackgroundColor((theme.getBackgroundColor() != null ? theme.getBackgroundColor().intValue() : Color.WHITE) | -16777216);
                textView.setTextColor((theme.getTextColor() != null ? theme.getTextColor().intValue() : Color.BLACK) | -16777216);
                // Night mode overrides the theme's colors with white text on black.
                if (theme.nightMode) {
                    textView.setBackgroundColor(Color.BLACK);
                    textView.setTextColor(Color.WHITE);
                }
                textView.setLineSpacing(0.0f, theme.lineSpacing);
                ThemeBuilder.CssAlign align = theme.getAlign();
                // Right maps to END, Left to START, Center to horizontal center, anything else to
                // no horizontal gravity.
                int gravity = Gravity.END;
                if (align != null) {
                    switch (theme.getAlign()) {
                        case Center:
                            gravity = Gravity.CENTER_HORIZONTAL;
                            break;
                        case Left:
                            gravity = Gravity.START;
                            break;
                        case Right:
                            break;
                        default:
                            gravity = Gravity.NO_GRAVITY;
                            break;
                    }
                } else {
                    gravity = Gravity.NO_GRAVITY;
                }
                textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
                // Bold is the starting style.
                if (theme.isItalic() && theme.isBold()) {
                    // Italic and bold together give BOLD_ITALIC, italic alone gives ITALIC, bold
                    // alone keeps BOLD, and neither gives NORMAL.
                    typefaceStyle = Typeface.BOLD_ITALIC;
                } else if (theme.isItalic()) {
                    typefaceStyle = Typeface.ITALIC;
                } else if (!theme.isBold()) {
                    typefaceStyle = Typeface.NORMAL;
                }
                String fontFamily = theme.getFontFamily();
                Typeface typeface = Typeface.SERIF;
                if (fontFamily != null) {
                    // Only the first font found for the family is loaded from its file. With no
                    // family or no match, the serif default stays.
                    List<Font> fonts = com.ixrovel.utils.Font.findFonts(fontFamily);
                    if (fonts != null && fonts.size() > 0) {
                        typeface = Typeface.createFromFile(fonts.get(0).path);
                    }
                }
                textView.setTypeface(typeface, typefaceStyle);
                textView.setGravity(Gravity.CENTER);
                textView.setLineSpacing(0.0f, 1.0f);
            }
        }
        return view2;
    }
}
