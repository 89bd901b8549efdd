/*
 * Fetches a push-messaging token for the app's sender id and sends it upstream with the intent's
 * stringIdentifier. It reports the outcome on a local registrationComplete broadcast and directly
 * to BackgroundSyncService. Intent redelivery is on, so a command interrupted by process death is
 * delivered again.
 */
package com.ixrovel.android.cloud.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixrovel.assimil.de.en_uk.german.R;

public class RegistrationIntentService extends IntentService {
    // abbreviated tag name
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Intent registrationComplete = new Intent("registrationComplete");
        // If getToken throws, the token keeps this initial value and is still broadcast and
        // registered, with sentTokenToServer false.
        String token = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            String stringIdentifier = extras.getString("stringIdentifier");

            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Bundle data = new Bundle();
            data.putString("action", "register_new_client");
            data.putString("registration_token", token);
            data.putString("stringIdentifier", stringIdentifier);

            // The upstream message goes through GoogleCloudMessaging, with the current millisecond
            // time as its message id.
            GoogleCloudMessaging.getInstance(this).send(getString(R.string.gcm_defaultSenderId) + "@gcm.googleapis.com",
                    String.valueOf(System.currentTimeMillis()), data);
            registrationComplete.putExtra("sentTokenToServer", true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            registrationComplete.putExtra("sentTokenToServer", false);
        }
        registrationComplete.putExtra("TOKEN", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        // Hands the token straight to the sync service, in addition to the TokenReceiver that
        // hears the broadcast above.
        BackgroundSyncService.registerC2dm(this, token);
    }
}
