/*
 * Wraps another dictionary repository and keeps its dictionaries in memory as a list plus an id
 * index. The first call to linkAnnotations, or to getById, getAvailable or any load method (each
 * of which calls it), fetches every dictionary from the delegate and then runs each stored
 * annotation through resolve. Later loads pass through to the delegate and append the result to
 * both cached structures. Name lookups and resolve go straight to the delegate.
 */
package com.hw.cookie.dictionary.model;

import android.util.SparseArray;

import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.ebookreader.model.Annotation;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple {@link DictionaryRepository} that just caches results from the delegate.
 * <p/>
 * Note that it updates the cache when dictionaries are loaded via this repository.
 *
 */
public final class CachingDictionaryRepository implements DictionaryRepository {
    private DictionaryRepository delegate;

    /**
     * In memory cache for dictionaries
     */
    private List<Dictionary> cachedDictionaries;
    /**
     * Keyed by dictionary id and always rebuilt or extended together with cachedDictionaries.
     * SparseArray keys are ints, so each id is unboxed on insert.
     */
    private SparseArray<Dictionary> dictionariesById;
    private final AnnotationManager annotationStore;

    /**
     * @param delegate        the dictionary Repository to delegate to
     * @param annotationStore the store whose annotations are linked to their dictionary
     */
    public CachingDictionaryRepository(DictionaryRepository delegate, AnnotationManager annotationStore) {
        this.delegate = delegate;
        this.annotationStore = annotationStore;
        dictionariesById = new SparseArray<Dictionary>();
    }

    @Override
    public void linkAnnotations() {
        // A null list means nothing is loaded yet, so the load-and-link work runs once. The
        // getById call inside the loop calls back into this method, but by then the list is set
        // and that call returns at once.
        if (cachedDictionaries == null) {

            // This must run before the loop, because getById reads the index that refresh builds.
            refresh();

            Dictionary dictionary;

            for (Annotation annotation : annotationStore.getAnnotations()) {
                dictionary = null;
                // An annotation with no dictionaryId is resolved with a null fallback, so the
                // choice rests on the delegate's resolve alone. Its return value is dropped here,
                // so any linking comes from the delegate's side effects.
                if (annotation.dictionaryId != null) {
                    dictionary = getById(annotation.dictionaryId);
                }
                resolve(annotation, dictionary);
            }
        }
    }

    @Override
    public void refresh() {
        // This replaces both the list and the index. Dictionaries added through register are kept
        // only if the delegate's getAll returns them again.
        cachedDictionaries = delegate.getAll();
        dictionariesById = new SparseArray<Dictionary>();
        for (Dictionary dic : cachedDictionaries) {
            dictionariesById.put(dic.id, dic);
        }
    }

    @Override
    public Dictionary resolve(Annotation annotation, Dictionary currentDictionary) {
        return delegate.resolve(annotation, currentDictionary);
    }

    @Override
    public Dictionary getById(Integer id) {
        linkAnnotations();
        return dictionariesById.get(id);
    }

    @Override
    public Dictionary getByName(String name) {
        return delegate.getByName(name);
    }

    @Override
    public List<Dictionary> getAll() {
        return Collections.unmodifiableList(cachedDictionaries);
    }

    @Override
    public List<Dictionary> getAvailable() {
        linkAnnotations();
        // Builds a new list on each call and sorts it with Dictionary.compareTo: lower type order
        // first, then label within a type. For example, two dictionaries of one type labelled
        // "Beta" and "Alpha" come out as Alpha, Beta.
        List<Dictionary> available = new ArrayList<Dictionary>();
        for (Dictionary dic : cachedDictionaries) {
            if (dic.isAvailable()) {
                available.add(dic);
            }
        }
        Collections.sort(available);
        return available;
    }

    @Override
    public Dictionary loadFromFile(File file) {
        // Loading the cache first ensures that register appends to an existing list.
        linkAnnotations();
        return register(delegate.loadFromFile(file));
    }

    @Override
    public Dictionary loadFromUrl(String name, URL url) {
        linkAnnotations();
        return register(delegate.loadFromUrl(name, url));
    }

    @Override
    public Dictionary load(DictionaryType type, String name, String filePath) {
        linkAnnotations();
        return register(delegate.load(type, name, filePath));
    }

    private Dictionary register(Dictionary dictionary) {
        // A null result, or one without an id, is not cached but is still returned to the caller.
        if (dictionary != null && dictionary.id != null) {
            cachedDictionaries.add(dictionary);
            dictionariesById.put(dictionary.id, dictionary);
        }
        return dictionary;
    }
}
