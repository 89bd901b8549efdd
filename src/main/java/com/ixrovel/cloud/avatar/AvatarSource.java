/*
 * Declares one setter through which an avatar loader receives the cloud share service.
 */
package com.ixrovel.cloud.avatar;

import com.ixrovel.cloud.share.CloudShareService;

/**
 * Loads members' avatars; given the share service that knows their addresses.
 */
public interface AvatarSource {
    void setSharedBooks(CloudShareService cloudShareService);
}
