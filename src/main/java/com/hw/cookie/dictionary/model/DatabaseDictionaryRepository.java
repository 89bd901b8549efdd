package com.hw.cookie.dictionary.model;

import android.util.Log;

import com.hw.cookie.dictionary.db.DictionaryDatabase;
import com.hw.cookie.ebookreader.service.AnnotationWriter;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link DictionaryRepository} that stores dictionaries in the database.
 * <p/>
 * It does no caching
 *
 * @see CachingDictionaryRepository
 *
 */
public final class DatabaseDictionaryRepository implements DictionaryRepository {
    private final AnnotationWriter annotationWriter;
    private boolean loaded = false;
    private final DictionaryDatabase dictionaryDao;
    public DatabaseDictionaryRepository(DictionaryDatabase dictionaryDao, AnnotationWriter annotationWriter) {
        this.dictionaryDao = dictionaryDao;
        this.annotationWriter = annotationWriter;
    }

    @Override
    public Dictionary loadFromFile(File file) {
        // File dictionaries are stored with a null name, so their display name falls back to
        // "localeFrom_localeTo".
        return load(DictionaryType.EMBEDDED, null, file.getAbsolutePath());
    }

    @Override
    public Dictionary loadFromUrl(String name, URL url) {
        return load(DictionaryType.WEB, name, url.toString());
    }

    /**
     * Load a dictionary of the given type from the given location and store it in the database.
     * <p/>
     * If a dictionary with this location is already stored, nothing is loaded and null is returned.
     *
     * @param type the type of the dictionary to load
     * @param name the name of the dictionary to load
     * @param url  the location of the dictionary to load
     * @return the dictionary loaded, or null if it is already stored or could not be loaded.
     */
    @Override
    public Dictionary load(DictionaryType type, String name, String url) {
        // The filepath lookup is what makes loading the same location twice return null rather
        // than a second row.
        Dictionary dictionary = dictionaryDao.jdbc.queryForObject("SELECT id, name, editable, filepath, type, locale_from, locale_to FROM dictionary WHERE filepath = ?1", DictionaryDatabase::mapRow, url);
            if (dictionary == null) {
                try {
                    // The registry hands back a shared instance per location, so setting its name
                    // here also renames it for every other holder.
                    dictionary = DictionaryRegistry.get(type, url);
                    dictionary.name = name;

                    // A registry instance that already has an id was stored before, under a path
                    // no longer found, so its row is updated rather than inserted again.
                    if (dictionary.id == null) {
                        GeneratedKey generatedKey = new GeneratedKeyHolder();
                        dictionaryDao.jdbc.insert("dictionary", "INSERT INTO dictionary (name, filepath, type, locale_from, locale_to, editable) VALUES (?1, ?2, ?3, ?4, ?5, ?6)", generatedKey, dictionary.getDisplayName(), dictionary.filePath, dictionary.type.toString(), dictionary.localeFrom, dictionary.localeTo, dictionary.editable);
                        // If the insert yields no key, the dictionary is returned with a null id,
                        // and CachingDictionaryRepository.register will not cache it.
                        if (generatedKey.getKey() != null) {
                            dictionary.id = generatedKey.getKey().intValue();
                        }
                    } else {
                            dictionaryDao.jdbc.update("dictionary", "UPDATE dictionary SET name = ?1, filepath = ?2, type = ?3, locale_from = ?4, locale_to = ?5 WHERE id = ?6", dictionary.getDisplayName(), dictionary.filePath, dictionary.type.toString(), dictionary.localeFrom, dictionary.localeTo, dictionary.id);
                    }
                    dictionary.saved = false;
                    return dictionary;
                } catch (DictionaryLoadingException e) {
                    // Loading failures are logged and turned into a null result; runtime
                    // exceptions are not caught.
                    Log.i("DataDictResultServiceI", "Failed to load dictionary " + url, e);
                }
            }
            return null;
    }

    @Override
    public Dictionary resolve(Annotation annotation, Dictionary fallback) {
        // Colordict is attached unless the fallback is already named Colordict, comparing names
        // case-insensitively.
        boolean colorDict =
                annotation.content != null && annotation.content.trim().equalsIgnoreCase("android://colordict")
                        && !(fallback != null && fallback.getDisplayName().equalsIgnoreCase("Colordict"));
        boolean webDict = annotation.content != null && annotation.content.startsWith("http://");

        if (colorDict) {
            return attachDictionary(annotation, "Colordict");
        } else if (webDict && (fallback == null || fallback.type != DictionaryType.WEB)) {
            for (WebDictionaries webDictionary : WebDictionaries.values()) {
                if (annotation.content.contains(webDictionary.getName().toLowerCase())) {
                    return attachDictionary(annotation, webDictionary.getName());
                }
            }
        }
        return fallback;
    }

    /**
     * Writes the new dictionaryId back to the annotation store only when a dictionary with that
     * name exists; otherwise returns null and leaves the annotation unchanged.
     */
    private Dictionary attachDictionary(Annotation annotation, String name) {
        Dictionary dictionary = this.getByName(name);
        if (dictionary != null) {
            annotation.dictionaryId = dictionary.id;
            annotationWriter.update(annotation);
        }
        return dictionary;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void linkAnnotations() {//does nothing
    }

    @Override
    public List<Dictionary> getAll() {
        return dictionaryDao.jdbc.query("SELECT id, name, editable, filepath, type, locale_from, locale_to FROM dictionary", DictionaryDatabase::mapRow);
    }

    /**
     * Unlike the caching repository, the result here is not sorted.
     */
    @Override
    public List<Dictionary> getAvailable() {
            List<Dictionary> availableDictionaries = new ArrayList<>();
            List<Dictionary> dictionaries = getAll();

            for (Dictionary dictionary : dictionaries) {
                if (dictionary.isAvailable()) {
                    availableDictionaries.add(dictionary);
                }
            }
            return availableDictionaries;
    }

    @Override
    public Dictionary getById(Integer id) {
        return dictionaryDao.jdbc.queryForObject("SELECT id, name, editable, filepath, type, locale_from, locale_to FROM dictionary WHERE id = ?1", DictionaryDatabase::mapRow, id);
    }

    /**
     * Retrieve a dictionary by name.
     *
     * @param name the name to search for
     * @return a dictionary that match the name, null if not found
     */
    @Override
    public Dictionary getByName(String name) {
            return dictionaryDao.jdbc.queryForObject("SELECT id, name, editable, filepath, type, locale_from, locale_to FROM dictionary WHERE name = ?1", DictionaryDatabase::mapRow, name);
    }
}
