/*
 * Turns a single sync item or a list of items of type T into ResetResponse objects.
 */
package com.ixrovel.sync;

import com.ixrovel.cloud.CloudApi;
import com.ixrovel.sync.responses.ResetResponse;

import java.util.List;

public interface ResponseParser<T> {
    ResetResponse createResponse(CloudApi api, T passedItem, int mode, boolean erased);
    List<ResetResponse> createResponses(CloudApi api, List<T> data, int mode, int firstIndex);
}
