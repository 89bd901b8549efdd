package com.desk.android.sdk;

import android.content.Context;

import com.desk.android.sdk.config.ContactUsPropertyConfig;
import com.desk.android.sdk.config.DeskConfig;

/**
 * STAND-IN for the Desk.com help desk SDK (not served by any registry): keeps the configuration
 * the app sets; the contact form is a mail to the configured address (see ContactUsActivity).
 */
public final class Desk {
    private static Desk instance;

    private DeskConfig config;
    private ContactUsPropertyConfig contactUsConfig;

    private Desk() {
    }

    public static synchronized Desk with(final Context context) {
        if (instance == null) {
            instance = new Desk();
        }
        return instance;
    }

    public Desk setConfig(final DeskConfig config) {
        this.config = config;
        return this;
    }

    public Desk setContactUsConfig(final ContactUsPropertyConfig contactUsConfig) {
        this.contactUsConfig = contactUsConfig;
        return this;
    }

    public ContactUsPropertyConfig getContactUsConfig() {
        return contactUsConfig;
    }
}
