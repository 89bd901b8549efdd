/*
 * Starts RegistrationIntentService with the sender id from resources and the Book2 code as text.
 * It returns without doing anything when there is no context or either value is empty, and a
 * failure to start the service is sent to crash reports instead of being thrown.
 */
package com.ixrovel.android.cloud.services;

import android.content.Context;
import android.content.Intent;

import com.ixrovel.android.library.model.Book2;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;

import java.util.Collections;

public final class GcmRegistrationStarter {

    public static void startRegistration(Context context) {
        if (context == null) {
            return;
        }
        String senderId = context.getString(R.string.gcm_defaultSenderId);
        String stringIdentifier = Long.toString(Book2.getInstance().getCode());
        if ("".equals(senderId) || "".equals(stringIdentifier)) {
            return;
        }

        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("senderId", senderId);
        intent.putExtra("stringIdentifier", stringIdentifier);
        try {
            context.startService(intent);
        } catch (Exception e) {
            CrashReports.report(e, Collections.<String, String>emptyMap());
        }
    }
}
