package com.ixrovel.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Displays a webview in a preference screen. Usually, preference is either a checkbox, a text in an edit dialog,
 * or predefined values from a list. This particular preference lets you show a webview as the main view.
 */
public class WebViewPreference extends Preference {
    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.webview);
    }

    public WebViewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.webview);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final View view = super.getView(convertView, parent);
        // The webview layout must contain R.id.webview_widget of this type or the cast fails.
        final SafeStdWebView wv = (SafeStdWebView) view.findViewById(R.id.webview_widget);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        final CharSequence summary = getSummary();
        wv.loadData(summary == null ? "" : summary.toString(), "text/html; charset=utf-8", "UTF-8");
        return view;
    }
}
