/*
 * Shows a single-choice dialog of font names, each drawn in its own typeface, and saves the chosen
 * font's file-name value. The dialog tracks the checked row in selectedIndex, which
 * IndexSelectListener updates on each tap and OK reads. Add downloads a font pack into fontPackDir
 * and flags the list for reload. The next showDialog then asks cssActivity to reload the font list
 * before building the dialog. cssActivity must be set before the dialog opens, since loading,
 * showing and dismissing all go through it.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hw.cookie.common.download.DownloadItem;
import com.ixrovel.android.library.activities.EditCssActivity;
import com.ixrovel.android.library.services.download.DownloadTask;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.TypefaceCache;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.Font;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * A {@link ListPreference} that displays different font names in their own style.
 */
public class FontListPreference extends ListPreferenceWithSummary {
    /**
     * Loads the font list, starts downloads and owns the dialog; required before showDialog runs.
     */
    public EditCssActivity cssActivity;
    private final Context context;
    /**
     * Row checked in the open dialog, or -1 when the current value is not among the entries.
     */
    int selectedIndex;
    /**
     * Target directory for the font pack download.
     */
    public String fontPackDir;
    /**
     * Starts true so the first dialog loads the list; set again after each download.
     */
    private boolean needsFontReload = true;

    public FontListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void showDialog(final Bundle state) {
        // Reloading before getEntries below lets newly downloaded fonts appear in this dialog.
        if (needsFontReload) {
            cssActivity.loadFontList();
            needsFontReload = false;
        }

        final AlertDialog.Builder builder = DialogBuilder.createBuilder(context);

        builder.setTitle(context.getString(R.string.css_font_family));

        final CharSequence[] entries = getEntries();
        final CharSequence[] entryValues = getEntryValues();
        final FontAdapter adapter = new FontAdapter(getContext(), entries, entryValues);

        // findIndexOfValue gives -1 for an unknown value, and then no row starts checked.
        selectedIndex = findIndexOfValue(getValue());
        // Tapping a row only records the index; the value is saved on OK.
        builder.setSingleChoiceItems(adapter, selectedIndex, new IndexSelectListener(this));

        // One listener serves all three buttons and tells them apart by the button constant in
        // which.
        final DialogInterface.OnClickListener listener = (dialog1, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                DialogUtils.dismiss(cssActivity, dialog1);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                // Describes the font pack to download, with its title and URL taken from string
                // resources.
                final DownloadItem callback = new DownloadItem() {
                    @Override
                    public final String getTitle() {
                        return getContext().getString(R.string.css_font_pack);
                    }

                    @Override
                    public final String getUrl() {
                        return getContext().getString(R.string.css_font_pack_url);
                    }
                };
                new DownloadTask(fontPackDir).start(cssActivity, Collections.singleton(callback));
                // The download runs in the background, so the list is refreshed only when the
                // dialog next opens.
                needsFontReload = true;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // With no row checked, index -1, OK saves nothing.
                if (selectedIndex >= 0) {
                    final String value = entryValues[selectedIndex].toString();
                    if (callChangeListener(value)) {
                        setValue(value);
                        notifyChanged();
                    }
                }
            }
        };

        builder.setPositiveButton(R.string.ok_label, listener);
        builder.setNegativeButton(R.string.cancel_label, listener);
        // The Add button appears only with fewer than seven fonts: six entries show it, seven hide
        // it.
        if (entries.length < 7) {
            builder.setNeutralButton(R.string.add, listener);
        }

        builder.setOnCancelListener(new FontDialogCancelListener(this));
        final AlertDialog dialog = builder.create();
        DialogUtils.show(cssActivity, dialog, false);
    }

    /**
     * Shows font names, using the parallel value array to find each font file by position.
     */
    private final class FontAdapter extends ArrayAdapter<CharSequence> {
        private final CharSequence[] entryValues;

        public FontAdapter(final Context context, final CharSequence[] entries, final CharSequence[] entryValues) {
            super(context, R.layout.select_dialog_singlechoice_material, entries);
            this.entryValues = entryValues;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);

            // We load the font depending on the value (which points to the filename of the font)
            final Font f = Font.fromFileName(entryValues[position].toString());
            // Values that Font does not recognise, or fonts whose file is absent, stay in the
            // default typeface.
            if (f != null) {
                final String fontFile = f.path;
                final TextView textView = (TextView) view.findViewById(android.R.id.text1);
                if (textView != null && new File(fontFile).exists()) {
                    try {
                        // Creates the shared typeface cache on first use, then keys typefaces by
                        // file path so each file is parsed once.
                        if (TypefaceCache.typefaces == null) {
                            TypefaceCache.typefaces = new HashMap<>();
                        }
                        Typeface typeface = TypefaceCache.typefaces.get(fontFile);
                        if (typeface == null) {
                            typeface = Typeface.createFromFile(fontFile);
                            TypefaceCache.typefaces.put(fontFile, typeface);
                        }
                        textView.setTypeface(typeface);
                        return view;
                    } catch (final Exception e) {
                        textView.setTypeface(null);
                    }
                }
            }
            return view;
        }
    }
}
