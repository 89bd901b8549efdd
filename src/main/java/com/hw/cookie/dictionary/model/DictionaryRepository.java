package com.hw.cookie.dictionary.model;

import com.hw.cookie.ebookreader.model.Annotation;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * A {@link DictionaryRepository} is a persistence container for dictionaries.
 * It provides methods to add and access persistent dictionaries.
 *
 */
public interface DictionaryRepository {
    /**
     * Associate annotation to their dictionary
     */
    void linkAnnotations();

    /**
     * Reloads whatever the implementation keeps in memory; may do nothing when there is no cache.
     */
    void refresh();

    /**
     * Resolve the dictionary to use for this specific annotation according to the implementation strategy
     *
     * @param annotation the annotation to resolve the dictionary for
     * @param dictionary default dictionary it can be null (no default translation)
     * @return the resolved dictionary
     */
    Dictionary resolve(Annotation annotation, Dictionary dictionary);

    /**
     * Loads a dictionary saved in a file.
     *
     * @param datFile the dictionary file
     * @return the loaded dictionary
     */
    Dictionary loadFromFile(File datFile);

    /**
     * Retrieve a dictionary by id.
     *
     * @param id the id to search for
     * @return a dictionary that match the id, null if not found
     */
    Dictionary getById(Integer id);

    /**
     * Retrieve a dictionary by name.
     *
     * @param name the name to search for
     * @return a dictionary that match the name, null if not found
     */
    Dictionary getByName(String name);

    /**
     * Loads an online web dictionary.
     *
     * @param name the name of the dictionary
     * @param url  the url of the online dictionary
     * @return the loaded dictionary
     */
    Dictionary loadFromUrl(String name, URL url);

    /**
     * Generically load a dictionary from its type and location.
     * <p/>
     * Use one of the specialized methods (loadFromFile, loadFromUrl) instead.
     *
     * @param type     the type of the dictionary
     * @param name     the name of the dictionary
     * @param location the location of the dictionary
     * @return the loaded dictionary
     */
    Dictionary load(DictionaryType type, String name, String location);

    /**
     * @return all  known dictionaries
     */
    List<Dictionary> getAll();

    /**
     * @return all the available dictionaries.
     */
    List<Dictionary> getAvailable();

}
