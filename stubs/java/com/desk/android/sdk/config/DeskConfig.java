package com.desk.android.sdk.config;

/**
 * STAND-IN for the Desk.com SDK: the help desk site configuration (the stand-in reads none of it).
 */
public abstract class DeskConfig {
}
