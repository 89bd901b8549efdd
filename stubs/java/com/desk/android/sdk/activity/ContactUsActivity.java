package com.desk.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.desk.android.sdk.Desk;
import com.desk.android.sdk.config.ContactUsPropertyConfig;
import com.desk.android.sdk.model.CustomFieldProperties;

/**
 * STAND-IN for the Desk.com SDK's contact form: opens a mail to the given address, with the
 * configured subject and the custom fields as "key: value" lines of the text.
 */
public final class ContactUsActivity {
    private ContactUsActivity() {
    }

    public static void start(final Activity activity, final String email, final int theme, final int flags) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        final ContactUsPropertyConfig config = Desk.with(activity).getContactUsConfig();
        if (config != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, config.getSubject());
            final StringBuilder text = new StringBuilder();
            for (final CustomFieldProperties field : config.getCustomFieldProperties().values()) {
                text.append(field.key).append(": ").append(field.value).append('\n');
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        activity.startActivity(intent);
    }
}
