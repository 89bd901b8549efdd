package com.hw.cookie.drm;

public class DrmContext {
}
