/*
 * Runs under Robolectric against a fresh in-memory database. setUp creates the dictionary table,
 * wraps it in a database repository and a caching repository, and loads the empty table. One test
 * registers a web dictionary and a file dictionary, then checks lookups by id, by name and by
 * location, the available list, a web lookup address and a reload from the table. The other test
 * checks that a missing file registers nothing.
 */
package com.hw.cookie.dictionary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.dictionary.db.DictionaryDatabase;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dictionaries registered in the dictionary table and looked up through the registry and the
 * caching repository.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CachingDictionaryRepository repository;

    @Before
    public void setUp() {
        // A new registry for each test keeps dictionaries registered by one test out of the next.
        DictionaryRegistry.setInstance(new DictionaryRegistry());
        // A null database name gives an in-memory database that is discarded with the helper, so
        // every test starts empty.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // the statement LibraryDataManager.createTables runs
                db.execSQL("CREATE TABLE IF NOT EXISTS dictionary (id INTEGER NOT NULL PRIMARY KEY autoincrement,name varchar(255) default NULL, filepath text default NULL, type varchar(255) default NULL, editable boolean default true, locale_from varchar(255) default NULL,locale_to varchar(255) default NULL);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        DatabaseDictionaryRepository database = new DatabaseDictionaryRepository(new DictionaryDatabase(new SQLiteJdbcTemplate(helper)), null);
        repository = new CachingDictionaryRepository(database, null);
        // Loads the cache from the still empty table before the test adds any rows.
        repository.refresh();
    }

    @Test
    public void registeredDictionariesAreFoundAgain() throws Exception {
        WebDictionaries wiki = WebDictionaries.WIKTIONARY;
        Dictionary web = repository.loadFromUrl(wiki.getName(), new URL(wiki.getUrl()));
        // The file exists but is empty; the assertions below expect its name alone to give both
        // the display name and the source language.
        File file = folder.newFile("ENG_FRE.mnodict");
        Dictionary embedded = repository.loadFromFile(file);

        assertNotNull(web.id);
        assertEquals("ENG_FRE", embedded.getDisplayName());
        // Locale lower-cases the language, so this compares against "en".
        assertEquals(new Locale("EN"), embedded.getLocale());
        // one instance per location, so a second load of the same place stores nothing
        assertSame(web, DictionaryRegistry.get(DictionaryType.WEB, wiki.getUrl()));
        assertNull(repository.loadFromUrl(wiki.getName(), new URL(wiki.getUrl())));

        assertSame(web, repository.getById(web.id));
        assertEquals(web.id, repository.getByName(wiki.getName()).id);
        List<Dictionary> available = repository.getAvailable();
        // Both the web and the file dictionary count as available.
        assertEquals(2, available.size());
        assertSame(embedded, available.get(0));
        // The space in the looked-up phrase is expected as %20 in the built address.
        assertEquals("http://fr.wiktionary.org/wiki/chat%20noir", web.lookupWithLocale("chat noir", Locale.FRENCH).getTranslation());

        // read back from the table
        repository.refresh();
        // Two rows come back from the table, so both loads were stored.
        assertEquals(2, repository.getAll().size());
        assertEquals(wiki.getName(), repository.getById(web.id).getDisplayName());
    }

    @Test
    public void missingDictionaryFileIsNotRegistered() {
        // The file is never created, so loading it returns null.
        assertNull(repository.loadFromFile(new File(folder.getRoot(), "GER_ENG.mnodict")));
        assertEquals(0, repository.getAll().size());
    }
}
