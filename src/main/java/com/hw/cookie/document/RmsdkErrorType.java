package com.hw.cookie.document;

public enum RmsdkErrorType {
    ERROR_NONE, ERROR_UNKNOWN, ERROR_REQ_USER_AND_PASSWORD, ERROR_INVALID_USER_AND_PASSWORD;
}
