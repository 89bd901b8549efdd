/*
 * Emits a single Boolean telling whether a sync can go ahead. When the only requested service type
 * is the cloud type, it asks NetworkUtils whether the cloud is reachable; otherwise it only asks
 * whether the device is connected.
 */
package com.ixrovel.android.cloud;

import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.util.network.NetworkUtils;

import java.util.Set;
import java.util.concurrent.Callable;
import io.reactivex.Observable;

final class ConnectionCheck implements Callable {
    private final CloudLoginManager loginManager;
    private final Set serviceTypes;

    @Override // java.util.concurrent.Callable
    public final Object call() {
        CloudLoginManager cloudLoginManager = this.loginManager;
        Set set = this.serviceTypes;
        // A set holding just the cloud type uses isCloudReachable(). An empty set, or one with two
        // types, uses isConnected(). The value is computed when call() runs, not at subscription.
        return Observable.just(Boolean.valueOf((set.size() == 1 && set.contains(SyncServiceType.BOOKARI_CLOUD)) ? NetworkUtils.INSTANCE.isCloudReachable() : NetworkUtils.INSTANCE.isConnected()));
    }

    ConnectionCheck(CloudLoginManager cloudLoginManager, Set set) {
        this.loginManager = cloudLoginManager;
        this.serviceTypes = set;
    }
}
