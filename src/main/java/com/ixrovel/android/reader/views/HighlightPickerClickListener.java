/*
 * Opens a popup list under the more button that holds the green, blue and pink color buttons and
 * the custom picker button. The list is rebuilt on every tap and stored on the panel. Color
 * entries reuse the panel's color listener, the picker entry uses the reader view's click
 * listener, and every entry closes the popup after its action.
 */
package com.ixrovel.android.reader.views;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.ArrayList;

final class HighlightPickerClickListener implements View.OnClickListener {
    private final HighlightPanel owner;

    @Override
    public final void onClick(View v) {
        HighlightPanel panel = this.owner;
        ListPopupWindow ListPopupWindow = new ListPopupWindow(v.getContext());
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        panel.highlightButtons = new ArrayList<>();
        panel.highlightButtons.add(new HighlightPanel.HighlightButton(R.layout.bookreader_highlight_button_green, R.color.highlightColorGreen, panel.colorClickListener, ListPopupWindow));
        panel.highlightButtons.add(new HighlightPanel.HighlightButton(R.layout.bookreader_highlight_button_blue, R.color.highlightColorBlue, panel.colorClickListener, ListPopupWindow));
        panel.highlightButtons.add(new HighlightPanel.HighlightButton(R.layout.bookreader_highlight_button_pink, R.color.highlightColorPink, panel.colorClickListener, ListPopupWindow));
        // Color -1 marks the picker entry, which keeps its layout's own look.
        panel.highlightButtons.add(new HighlightPanel.HighlightButton(R.layout.bookreader_highlight_button_picker, -1, panel.host.getClickListener(), ListPopupWindow));
        // getView below does not use the adapter's layout argument and inflates each entry's own
        // layout instead.
        ListPopupWindow.setAdapter(new ArrayAdapter<HighlightPanel.HighlightButton>(v.getContext(), R.layout.bookreader_highlight_button_green, panel.highlightButtons) {
            @Override
            @NonNull
            public final View getView(int position, View convertView, ViewGroup parent) {
                HighlightPanel.HighlightButton uihighlightRow1 = getItem(position);
                // Recycled views are reused without inflating again; only their tint and listener
                // are set again.
                if (convertView == null) {
                    convertView = inflater.inflate(uihighlightRow1.layoutRes, parent, false);
                }
                AppCompatImageButton colorButton = (AppCompatImageButton) convertView;
                if (uihighlightRow1.color != -1 && colorButton != null) {
                    colorButton.setColorFilter(ContextCompat.getColor(panel.selectedColorView.getContext(), uihighlightRow1.color));
                }
                colorButton.setOnClickListener(uihighlightRow1.clickListener);
                return convertView;
            }
        });
        // Fixed popup width in pixels, set before anchoring and showing.
        ListPopupWindow.setWidth(100);
        ListPopupWindow.setAnchorView(v);
        ListPopupWindow.show();
    }

    HighlightPickerClickListener(HighlightPanel owner) {
        this.owner = owner;
    }
}
