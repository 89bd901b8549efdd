package com.ixrovel.android.reader.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.webbrowser.BookWebViewClient;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalIntentWebClient extends BookWebViewClient {
    public ExternalIntentWebClient(ActivityWrapper activity) {
        super(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
        if (uriString.startsWith("intent://")) {
            if (uriString.contains("scheme=http")) {
                Matcher matcher = Pattern.compile("intent://(.*?)#").matcher(Uri.decode(uriString));
                if (matcher.find()) {
                    view.loadUrl((uriString.contains("scheme=https") ? "https://" : "http://") + matcher.group(1));
                    return true;
                }
            } else {
                Context context = this.activity.getContext();
                try {
                    Intent intent = Intent.parseUri(uriString, 1);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With the component and selector cleared, the intent names no explicit target
                    // and resolves only through intent filters, together with the BROWSABLE
                    // category added above.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                    return true;
                } catch (URISyntaxException use) {
                    Log.e("WebPageResourceClient", "URISyntaxException: " + uriString, use);
                } catch (ActivityNotFoundException e) {
                    DialogBuilder.showAlert(this.activity, context.getString(R.string.activity_not_found_for_uri_title), context.getString(R.string.activity_not_found_for_uri_message, new Object[]{uriString}), null);
                }
            }
        }
        return false;
    }
}
