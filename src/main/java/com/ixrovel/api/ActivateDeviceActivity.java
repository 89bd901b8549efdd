/*
 * Serves another app's device-activation request in onCreate and answers through setResult before
 * finishing. The DRM comes from the DRM_TYPE extra, and the action picks the path. Deactivation
 * removes every activation of the provider. Activation goes to the DRM manager with a success
 * callback. A RuntimeException, or a refusal closed in onDrmErrorClosed, finishes with error
 * extras that ActivationError reads.
 */
package com.ixrovel.api;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.android.library.activities.MnoLifecycleActivity;
import com.ixrovel.android.utils.DrmErrorDialogs;
import com.ixrovel.drm.DrmProvider;

import java.util.ArrayList;

/**
 * Activates the device for a DRM with an account (action ACTIVATE_DEVICE, extras USERNAME,
 * PASSWORD, DRM_VENDOR_DISPLAY_NAME, DRM_TYPE), or removes all the activations of a DRM (action
 * DEACTIVATE_ALL_ACTIVATIONS), for another app through the reader API; the outcome is the result
 * of the activity ({@link ActivationResult} or {@link ActivationError}).
 */
public class ActivateDeviceActivity extends MnoLifecycleActivity implements DrmErrorDialogs.ClosedErrorListener {
    static final String USERNAME = "USERNAME";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // With no DRM_TYPE extra, the Adobe DRM's id is used.
        final DRM drm = DRM.from(intent.getIntExtra("DRM_TYPE", DRM.ADOBE.id));
        final DrmProvider provider = application.getDrmManager().getProvider(drm);
        if ("DEACTIVATE_ALL_ACTIVATIONS".equals(intent.getAction())) {
            // Iterates over a copy, so the loop does not walk the provider's list while
            // activations are removed from it.
            for (final DrmActivation activation : new ArrayList<DrmActivation>(provider.getAllActivations())) {
                provider.deactivate(activation);
            }
            setResult(RESULT_OK);
            finish();
        } else if ("ACTIVATE_DEVICE".equals(intent.getAction())) {
            final String userName = intent.getStringExtra(USERNAME);
            try {
                application.getDrmManager().activateAccount(this, () -> {
                    // Runs only on success. The user name is echoed back, and Build.MODEL is the
                    // device name that ActivationResult.fromIntent reads.
                    setResult(RESULT_OK, new Intent().putExtra(USERNAME, userName).putExtra(ActivationResult.DEVICE_NAME, Build.MODEL));
                    finish();
                }, userName, intent.getStringExtra("PASSWORD"), intent.getStringExtra("DRM_VENDOR_DISPLAY_NAME"), drm, true);
            } catch (final RuntimeException e) {
                // Code 0 with the exception's message, unlike the -1 that ActivationError gives a
                // result without data.
                setResult(RESULT_CANCELED, new Intent().putExtra(ActivationError.TITLE, "Activation").putExtra(ActivationError.CODE, 0)
                        .putExtra(ActivationError.MESSAGE, e.getMessage()));
                finish();
            }
        } else {
            // No setResult, so the caller gets RESULT_CANCELED with no data, which
            // ActivationError.fromIntent turns into "Cancelled", code -1.
            finish();
        }
    }

    /** The activation was refused and the user closed its error: the app that asked gets the error. */
    @Override
    public void onDrmErrorClosed(final String title, final DRMErrorType error, final String message) {
        // The DRM error's errorId becomes the numeric code the calling app reads.
        setResult(RESULT_CANCELED, new Intent().putExtra(ActivationError.TITLE, title).putExtra(ActivationError.CODE, error.errorId)
                .putExtra(ActivationError.MESSAGE, message));
        finish();
    }
}
