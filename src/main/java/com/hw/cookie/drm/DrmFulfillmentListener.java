package com.hw.cookie.drm;

public interface DrmFulfillmentListener {
}
