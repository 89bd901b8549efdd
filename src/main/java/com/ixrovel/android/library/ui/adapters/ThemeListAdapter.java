package com.ixrovel.android.library.ui.adapters;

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
/**
 * Lists theme names, each with an "Aa" preview drawn in that theme's colors and font.
 */
public final class ThemeListAdapter extends SimpleListAdapter<String> {
    private final CssPreferenceManager cssPreferenceManager = CssPreferenceManager.getInstance();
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
            view2 = this.inflater.inflate(this.layoutResId, null);
        }
        // The click listener reads the theme name from the view tag, so the tag set below must
        // stay in step with the item.
        view2.setOnClickListener(new ThemeClickListener(this));
        String str = (String) getItem(i);
        view2.setTag(str);
        if (str != null) {
            CheckedTextView checkedTextView = (CheckedTextView) view2.findViewById(com.google.android.gms.R.id.title_view);
            TextView textView = (TextView) view2.findViewById(R.id.textview_widget);
            int typefaceStyle = 1;
            boolean selected = false;
            if (checkedTextView != null) {
                checkedTextView.setVisibility(0);
                checkedTextView.setText(str);
                // Null-safe comparison; a null selected theme marks no row.
                if (StringUtils.equals(this.listener.getSelectedTheme(), str)) {
                    selected = true;
                }
                checkedTextView.setChecked(selected);
            }
            if (textView != null) {
                textView.setText("Aa");
                ThemeBuilder theme = this.cssPreferenceManager.buildTheme(str, false, true);
                // Missing colors fall back to white background and black text; the OR forces full
                // opacity so a theme color without alpha still shows.
                textView.setBackgroundColor((theme.getBackgroundColor() != null ? theme.getBackgroundColor().intValue() : -1) | -16777216);
                textView.setTextColor((theme.getTextColor() != null ? theme.getTextColor().intValue() : -16777216) | -16777216);
                // Night mode overrides the theme colors with white on black.
                if (theme.nightMode) {
                    textView.setBackgroundColor(-16777216);
                    textView.setTextColor(-1);
                }
                textView.setLineSpacing(0.0f, theme.lineSpacing);
                ThemeBuilder.CssAlign align = theme.getAlign();
                // 8388613 is Gravity.END, used for Right; Left maps to START (8388611), Center to
                // horizontal center, anything else to no horizontal gravity.
                int gravity = 8388613;
                if (align != null) {
                    switch (theme.getAlign()) {
                        case Center:
                            gravity = 1;
                            break;
                        case Left:
                            gravity = 8388611;
                            break;
                        case Right:
                            break;
                        default:
                            gravity = 0;
                            break;
                    }
                } else {
                    gravity = 0;
                }
                // 16 adds vertical centering.
                textView.setGravity(gravity | 16);
                // Typeface styles: 3 bold italic, 2 italic, 1 bold (the starting value), 0 normal.
                if (theme.isItalic() && theme.isBold()) {
                    typefaceStyle = 3;
                } else if (theme.isItalic()) {
                    typefaceStyle = 2;
                } else if (!theme.isBold()) {
                    typefaceStyle = 0;
                }
                String fontFamily = theme.getFontFamily();
                Typeface typeface = Typeface.SERIF;
                if (fontFamily != null) {
                    List<Font> fonts = com.ixrovel.utils.Font.findFonts(fontFamily);
                    if (fonts != null && fonts.size() > 0) {
                        // Uses the first file found for the family; Serif is kept when none
                        // exists.
                        typeface = Typeface.createFromFile(((Font) fonts.get(0)).path);
                    }
                }
                textView.setTypeface(typeface, typefaceStyle);
                // Overrides the alignment and line spacing set above: the preview is always
                // centered with normal spacing.
                textView.setGravity(17);
                textView.setLineSpacing(0.0f, 1.0f);
            }
        }
        return view2;
    }
}
