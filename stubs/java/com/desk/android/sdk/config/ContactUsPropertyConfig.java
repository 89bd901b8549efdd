/*
 * Stores only the context; subclasses supply every setting.
 */
package com.desk.android.sdk.config;

import android.content.Context;

import com.desk.android.sdk.model.CustomFieldProperties;

import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the Desk.com SDK: the contact form settings an app overrides.
 */
public abstract class ContactUsPropertyConfig {
    protected final Context context;

    public ContactUsPropertyConfig(final Context context) {
        this.context = context;
    }

    public abstract List<String> getCustomFieldKeys();

    public abstract String getSubject();

    public abstract String getEmailAddress();

    public abstract HashMap<String, CustomFieldProperties> getCustomFieldProperties();
}
