package com.hw.cookie.drm;

public class DrmActivation {
}
