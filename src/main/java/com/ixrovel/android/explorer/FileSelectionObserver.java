/*
 * Adapter observer that labels its text view with the localized select string and, after the
 * parent handles each change, hides the selection view.
 */
package com.ixrovel.android.explorer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class FileSelectionObserver extends ExplorerAdapterObserver {

    private final Context context;
    private final View selectionView;

    FileSelectionObserver(FileExplorerAdapter adapter, TextView textView, View selectionView) {
        super(adapter, textView);
        this.selectionView = selectionView;
        context = textView.getContext();
    }

    @Override
    public void onChanged() {
        super.onChanged();
        ViewUtils.setVisible(selectionView, false);
    }

    @Override
    protected void updateLabel(String label) {
        // The text is the select_label string, a single space, and then the label passed in.
        textView.setText(context.getString(R.string.select_label) + " " + label);
    }
}
