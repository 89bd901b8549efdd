package com.hw.cookie.drm;

public class DRMException extends Exception {
}
