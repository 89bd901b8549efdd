package com.ixrovel.cloud.services;

/**
 * What a cloud error does to the running sync: FINISH ends it with an error dialog, CONTINUE lets it
 * go on with a short message (a quota reached for one kind of item).
 */
public enum DialogLifecyle {
    FINISH,
    CONTINUE
}
