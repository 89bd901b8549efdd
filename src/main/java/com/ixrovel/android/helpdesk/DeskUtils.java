/*
 * Opens the Desk contact screen after installing the help-desk configuration and a contact
 * configuration for the given account and topic. A null activity only logs a warning and returns.
 */
package com.ixrovel.android.helpdesk;

import android.app.Activity;
import android.util.Log;

import com.desk.android.sdk.Desk;
import com.desk.android.sdk.activity.ContactUsActivity;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.cloud.CloudService;

public final class DeskUtils {

    public static void startContactUs(Activity activity, CloudService account, String topic) {
        if (activity == null) {
            Log.w("DeskUtils", "Cannot start TopicListActivity because activity is null");
            return;
        }

        // Set the Desk configuration and the custom contact us configuration
        Desk.with(activity.getApplicationContext()).setConfig(new HelpDeskConfig()).setContactUsConfig(new DeskContactConfig(activity, account, topic));

        DateFormatUtils.ThemeStyle style = DateFormatUtils.getThemeStyle();
		// The recipient is read back from the contact config set just above, so it is
		// DeskContactConfig's address. The configuration must therefore be installed before this
		// call.
		ContactUsActivity.start(activity, Desk.with(activity.getApplicationContext()).getContactUsConfig().getEmailAddress(), style.getStyle(DateFormatUtils.getTheme()), 0);

    }
}
