/*
 * Checks that values saved per namespace by the reader's storage manager for one book can be read
 * back and deleted. A book with an id and a file path is built, values go into two namespaces, the
 * local-storage namespace is read back as the escaped body of a script string and parsed as JSON,
 * and deleting a key is checked to succeed once and then report false.
 */
package com.ixrovel.android.reader.presenters.webview.readium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The course pages' own storage: what they save comes back to them, quotes and all, in the script that reloads it. */
@RunWith(RobolectricTestRunner.class)
public class ReadiumStorageManagerTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedValuesComeBackInTheScriptStringAndCanBeDeleted() throws Exception {
        BookInfos book = new BookInfos();
        book.id = 7;
        // The path lies in the rule's temporary folder, which JUnit creates fresh and deletes
        // after each test.
        book.setFilePath(new File(folder.getRoot(), "book.epub").getPath());
        ReadiumStorageManager storage = new ReadiumStorageManager(book, null);

        // The stored value holds escaped quotes inside a JSON string, so the round trip checks
        // that quoting survives both storage and script escaping.
        assertTrue(storage.save(Namespace.LOCAL_STORAGE, "lesson1", "{\"done\":true, \"note\":\"a \\\"b\\\"\"}", "cb1"));
        assertTrue(storage.save(Namespace.AUDIO, "take1", "x", "cb2"));

        // The page reads it back as xpub.loadLocalStorage("<text>"): the text unescaped is the stored JSON.
        String script = "\"" + storage.readLocalStorage() + "\"";
        // Reading the quoted text with JSONTokener undoes the string escaping as a script parser
        // would, and the resulting text is then parsed as the stored object.
        JSONObject reloaded = new JSONObject(new org.json.JSONTokener(script).nextValue().toString());
        assertEquals("{\"done\":true, \"note\":\"a \\\"b\\\"\"}", reloaded.getString("lesson1"));
        assertEquals(1, storage.getStorage(Namespace.AUDIO).length());
        assertEquals(Namespace.AUDIO, Namespace.Companion.fromString("audio"));

        assertTrue(storage.delete(Namespace.LOCAL_STORAGE, "lesson1"));
        assertFalse(storage.getLocalStorage().has("lesson1"));
        // A second delete of the same key finds nothing and returns false.
        assertFalse(storage.delete(Namespace.LOCAL_STORAGE, "lesson1"));
    }
}
