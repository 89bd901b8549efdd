package com.ixrovel.android.helpdesk;

import com.desk.android.sdk.config.DeskConfig;

/**
 * The app's help desk site, as the help desk SDK takes it.
 */
final class HelpDeskConfig extends DeskConfig {
}
