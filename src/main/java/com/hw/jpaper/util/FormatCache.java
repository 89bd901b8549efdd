package com.hw.jpaper.util;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of DateFormat instances, keyed by pattern or style.
 */
public class FormatCache {

    /**
     * Single instance of FormatCache.
     */
    private static FormatCache instance;

    /**
     * Cache of date formats.
     */
    private final Map<Object, DateFormat> dateFormats = new HashMap<Object, DateFormat>();

    /**
     * Cache of message formats.
     */
    private final Map<Object, MessageFormat> messageFormats = new HashMap<Object, MessageFormat>();

    /**
     * Private constructor.
     */
    private FormatCache() {
        // hidden constructor
    }

    /**
     * Get the instance of FormatCache.
     *
     * @return a single instance FormatCache
     */
    public static FormatCache getInstance() {
        // The null check sits outside the lock and is not repeated inside, so concurrent first
        // calls may each create an instance. The maps are plain HashMaps and SimpleDateFormat is
        // not thread-safe, so callers must not share these across threads.
        if (instance == null) {
            synchronized (FormatCache.class) {
                instance = new FormatCache();
            }
        }
        return instance;
    }

    /**
     * Cache a date format.
     *
     * @param key       key value
     * @param dateFormat the format to cache
     */
    private void cacheFormat(final Object key, final DateFormat dateFormat) {
        dateFormats.put(key, dateFormat);
    }

    /**
     * Get the date with the pattern.
     *
     * @param format string date pattern
     * @return {@link DateFormat} object
     */
    public final DateFormat getDateFormat(final String format) {

        // Cached on first use per pattern string; later calls return the same mutable instance.
        if (!dateFormats.containsKey(format)) {
            cacheFormat(format, new SimpleDateFormat(format));
        }
        return dateFormats.get(format);
    }

    /**
     * Get the date specified for the style.
     *
     * @param style date style pattern
     * @return {@link DateFormat} object
     */
    public final DateFormat getDateStyleFormat(final int style) {
        // The key prefix keeps style entries apart from pattern entries in the shared map.
        String key = "date" + style;

        if (!dateFormats.containsKey(key)) {
            cacheFormat(key, DateFormat.getDateInstance(style));
        }
        return dateFormats.get(key);
    }

    /**
     * Get the short date time format; the given styles are ignored.
     *
     * @param dateStyle the given date style
     * @param timeStyle the given time style
     * @return {@link DateFormat} object
     */
    public final DateFormat getDateTimeFormat(final int dateStyle, final int timeStyle) {

        // The key is fixed to SHORT/SHORT, so every call shares one instance whatever styles are
        // passed.
        String key = "DateTimeInstance" + "(" + DateFormat.SHORT + ", " + DateFormat.SHORT + ")";

        if (!dateFormats.containsKey(key)) {
            cacheFormat(key, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT));
        }
        return dateFormats.get(key);
    }
}
