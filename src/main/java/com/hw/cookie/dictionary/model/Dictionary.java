/*
 * Base model for a dictionary: subclasses provide lookup and isAvailable, while this class holds
 * the shared descriptive fields. It orders dictionaries by type and then label, and falls back to
 * a "from_to" locale label when there is no name. It maps three-letter source-language codes to a
 * Locale once and caches it. Equality and hashing combine the type, name, id and locale fields.
 */
package com.hw.cookie.dictionary.model;

import com.hw.cookie.common.model.BaseModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Model placeholder that describe where we can get dictionary result for its lookup method (depends of implementation)
 */
public abstract class Dictionary extends BaseModel implements Comparable {

    /**
     * Only these five codes resolve. Any other localeFrom gives a null Locale from getLocale.
     */
    protected static final Map<String, String> languageCodes = new HashMap<>();

    static {
        languageCodes.put("ENG", "EN");
        languageCodes.put("FRE", "FR");
        languageCodes.put("SPA", "ES");
        languageCodes.put("POL", "PL");
        languageCodes.put("GER", "DE");
    }

    /**
     * The type of the Dictionary.
     *
     * @see DictionaryType
     */
    public DictionaryType type;
    /**
     * the name of a dictionary
     */
    public String name;
    /**
     * the ID of the Dictionary.
     */
    public Integer id;
    /**
     * the locale of the dictionary word definition
     */
    protected Locale locale;
    public String localeFrom;
    public String localeTo;
    public String filePath;
    public Boolean editable = true;
    /**
     * Used by dictionaryDatabase
     */
    Boolean saved;
    private Locale cachedLocale;
    private boolean initialized = false;

    /**
     * compare current {@link Dictionary} to another instance for ordering purpose
     */
    @Override
    public int compareTo(Object another) {
        Dictionary otherDico = (Dictionary) another;
        // This casts its argument, so comparing with a non-Dictionary throws ClassCastException.
        // Labels use case-sensitive String ordering. Across types, the sign of the type.order
        // difference decides, so the lower order sorts first.
        if (type == otherDico.type) {
            return getLabel().compareTo(otherDico.getLabel());
        } else {
            return type.order - otherDico.type.order;
        }
    }

    public final String getDisplayName() {
        // With no name, localeFrom "ENG" and localeTo "FRE" give "ENG_FRE". If both are also null,
        // the result is "null_null".
        if (name == null) {
            return localeFrom + "_" + localeTo;
        }
        return name;
    }

    /**
     * Overridable, unlike getDisplayName, and compareTo sorts on it.
     */
    public String getLabel() {
        return getDisplayName();
    }

    /**
     * @return the Locale of the dictionary with the {@link #languageCodes} correspondences
     */
    public final Locale getLocale() {
        // Computed lazily. For localeFrom "GER" it looks up "DE" and builds new Locale("DE"),
        // which Java normalises to "de". An unmapped code leaves the cache null, so the lookup
        // repeats on each call.
        if (cachedLocale == null) {
            String locale = languageCodes.get(localeFrom);
            if (locale != null) {
                cachedLocale = new Locale(locale);
            }
        }
        return cachedLocale;
    }

    /**
     * By default the requested locale is ignored and plain lookup is used.
     */
    public Word lookupWithLocale(String terms, Locale requestLocale) {
        return lookup(terms);
    }

    public abstract Word lookup(String terms);

    /**
     * @return true is the dictionary can be looked up
     */
    public abstract boolean isAvailable();

    @Override
    public boolean equals(Object o) {
        // Only instances of exactly the same runtime class can be equal, so subclasses never equal
        // each other.
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;

        Dictionary that = (Dictionary) o;

        return type == that.type &&
                !(name != null ? !name.equals(that.name) : that.name != null) &&
                (id == that.id || id != null && id.equals(that.id)) &&
                (getLocale() == that.getLocale() || getLocale() != null && getLocale().equals(that.getLocale())) &&
                (locale == that.locale || locale != null && locale.equals(that.locale)) &&
                !(localeFrom != null ? !localeFrom.equals(that.localeFrom) : that.localeFrom != null) &&
                !(localeTo != null ? !localeTo.equals(that.localeTo) : that.localeTo != null);
    }

    @Override
    public int hashCode() {
        // Starts from 93 and folds in each field with the usual 31 multiplier; a null field adds
        // 0.
        int result = 93 + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (getLocale() != null ? getLocale().hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (localeFrom != null ? localeFrom.hashCode() : 0);
        result = 31 * result + (localeTo != null ? localeTo.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        return 31 * result;
    }

    @Override
    public String toString() {
        return "Dictionary{" +
                "dictionaryType=" + type +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
