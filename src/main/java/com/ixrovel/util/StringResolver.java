/*
 * Looks up display strings by text key or by numeric id, optionally formatted with arguments.
 */
package com.ixrovel.util;

public interface StringResolver {

    String lookup(String key, String defValue);

    String resolve(String key);

    String getString(int id);

    String getString(int id, Object... formatWith);
}
