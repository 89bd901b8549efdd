/*
 * Supplies the Desk contact form with a fixed subject and recipient, plus custom fields rebuilt on
 * every call. The fields join the app's support values for the given account with the caller's
 * topic and, when one is stored, the user's rating.
 */
package com.ixrovel.android.helpdesk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.desk.android.sdk.config.ContactUsPropertyConfig;
import com.desk.android.sdk.model.CustomFieldProperties;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.SupportFields;
import com.ixrovel.cloud.CloudService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DeskContactConfig extends ContactUsPropertyConfig {

    private final Activity activity;
    private final CloudService account;
    private final String topic;

    public DeskContactConfig(Activity activity, CloudService account, String topic) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.account = account;
        this.topic = topic;
    }

    @NonNull
    @Override
    public final List<String> getCustomFieldKeys() {
        return SupportFields.getKeys();
    }

    @Override
    public final String getSubject() {
        return "Feedback via German";
    }

    @Override
    public final String getEmailAddress() {
        return "support@contact.example";
    }

    @Override
    public final HashMap<String, CustomFieldProperties> getCustomFieldProperties() {
        HashMap<String, CustomFieldProperties> customFieldPropertiesHashMap = new HashMap<>();
        // A new SupportFields is built on each call, so the values reflect the account and
        // application context at the moment the form asks for them.
        Map<String, String> fields = new SupportFields(activity.getApplicationContext(), account).getValues();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            CustomFieldProperties customFields = new CustomFieldProperties.Builder(entry.getKey()).value(entry.getValue()).create();
            customFieldPropertiesHashMap.put(entry.getKey(), customFields);
        }
        // Put after the support values, so a support field that is also keyed "topic" is replaced
        // by the caller's topic.
        customFieldPropertiesHashMap.put("topic", new CustomFieldProperties.Builder("topic").value(topic).create());
        // -1 serves as both the default and the marker for no rating. A missing preference adds no
        // field, and so does a stored -1. Any other value, say 4, is sent as the string "4".
        int rating = BookariApplication.getInstance().getAppPreferences().getInt("rating", -1);
        if (rating != -1) {
            customFieldPropertiesHashMap.put("rating", new CustomFieldProperties.Builder("rating").value(Integer.toString(rating)).create());
        }
        return customFieldPropertiesHashMap;
    }

}
