package com.hw.cookie.drm;

public enum DRM {
    NONE, ADOBE, LCP, URMS, UNKNOWN;
}
