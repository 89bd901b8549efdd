/*
 * An immutable key/value pair, made only through Builder; a value left unset stays null.
 */
package com.desk.android.sdk.model;

/**
 * STAND-IN for the Desk.com SDK: one custom field of a contact form, by key.
 */
public final class CustomFieldProperties {
    public final String key;
    public final String value;

    private CustomFieldProperties(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public static final class Builder {
        private final String key;
        private String value;

        public Builder(final String key) {
            this.key = key;
        }

        public Builder value(final String value) {
            this.value = value;
            return this;
        }

        public CustomFieldProperties create() {
            return new CustomFieldProperties(key, value);
        }
    }
}
