package com.hw.cookie.dictionary.model;

import com.hw.cookie.dictionary.web.WebDictionary;
import com.hw.cookie.dictionary.embedded.EmbeddedDictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Contain instance of {@link Dictionary} in memory for caching / singleton purpose
 */
public class DictionaryRegistry {

    protected static DictionaryRegistry instance = new DictionaryRegistry();
    /**
     * <key,value> = <filePath, dictionary>
     */
    private Map<String, Dictionary> cache = new HashMap<>();

    /**
     * Replaces the shared registry, and its cache with it, for all later get calls.
     */
    public static void setInstance(DictionaryRegistry instance) {
        DictionaryRegistry.instance = instance;
    }

    /**
     * create if needed a {@link Dictionary} with given connectionString
     * if the instance was already requested, it return  the same {@link Dictionary} instance
     *
     * @param dictType the type of the dictionary
     * @param filePath the location of the dictionary
     * @return a new {@link Dictionary} instance or the registered instance if an {@link Dictionary} was already created for this filePath
     * @throws DictionaryLoadingException if the dictionary cannot be created
     */
    public static Dictionary get(DictionaryType dictType, String filePath) throws DictionaryLoadingException {
        // The local named instance shadows the static field; that holds the registry, instance the
        // dictionary.
        DictionaryRegistry that = instance;
        // Caching is keyed only by filePath, so a later request with another type for the same
        // path returns the first instance. Access is unsynchronized.
        Dictionary instance = that.cache.get(filePath);
        if (instance == null) {
            instance = that.create(dictType, filePath);
            // create never returns null for the types handled, but a null result would not be
            // cached.
            if (instance != null) {
                that.cache.put(filePath, instance);
            }
        }

        return instance;
    }

    /**
     * create a new instance of a {@link Dictionary}
     *
     * @param dictType the type of the dictionary
     * @param filePath the location of the dictionary
     * @return created instance
     * @throws DictionaryLoadingException if the dictionary cannot be created
     */
    public Dictionary create(DictionaryType dictType, String filePath) throws DictionaryLoadingException {
        Dictionary result;
        switch (dictType) {
            case EMBEDDED:
                try {
                    result = new EmbeddedDictionary(filePath);
                } catch (Exception e) {
                    // Any failure while building an embedded dictionary is wrapped so callers
                    // handle a single checked type.
                    throw new DictionaryLoadingException(e);
                }
                break;
            case WEB:
                // Web dictionaries are built without a try block, so failures here propagate
                // unwrapped.
                result = new WebDictionary(filePath);
                break;
            default:
                throw new DictionaryLoadingException("Impossible to create a dictionary with type[" + dictType + "] and url[" + filePath + "]");
        }
        return result;
    }
}
