/*
 * Splits a message once in the constructor, then hands out its fields in order through a cursor
 * shared by every read method. Calls must therefore follow the field order of the message.
 */
package com.ixrovel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reads the fields of a message one after another: "A::12/01/2020::x" split on "::".
 */
public final class MessageParser {

    /**
     * The {@link SimpleDateFormat} pattern of the date fields.
     */
    public String dateFormat;

    private final String[] fields;

    private int next;

    public MessageParser(String message, String separator) {
        // Pattern.quote makes the separator literal, so a "|" or "." is not read as a regex. The
        // limit of -1 keeps trailing empty fields: "A::b::" gives three fields, the last one
        // empty.
        this.fields = message.split(Pattern.quote(separator), -1);
    }

    /**
     * @return the next field, or null when there is none left
     */
    public String nextString() {
        // The cursor moves only when a field is returned, so once past the end every call keeps
        // returning null.
        return next < fields.length ? fields[next++] : null;
    }

    /**
     * @return the next field read as a date, or null when it is missing or empty
     * @throws ParseException when the field is not a date in {@link #dateFormat}
     */
    public Date nextDate() throws ParseException {
        String field = nextString();
        if (field == null || field.isEmpty()) {
            return null;
        }
        // Set dateFormat before the first call. Each call builds a fresh formatter from the
        // field's current value, with English month and day names.
        return new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(field);
    }

    /**
     * @return the constant of the enum named by the next field
     * @throws IllegalArgumentException when the field names no constant
     * @throws NullPointerException when there is no field left
     */
    public <E extends Enum<E>> E getValue(Class<E> type) {
        return Enum.valueOf(type, nextString());
    }
}
