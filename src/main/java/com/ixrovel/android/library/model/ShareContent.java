/*
 * Immutable pair of subject and text, the base of the share messages.
 */
package com.ixrovel.android.library.model;

/**
 * Text offered to the apps that can send it (mail, messaging...).
 */
public class ShareContent {
    public final String subject;
    public final String text;

    public ShareContent(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }
}
