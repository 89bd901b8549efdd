/*
 * Checks at construction that the path is an existing file and derives the locales from its name.
 * lookup always returns null, and isAvailable rechecks the file on every call, so a file deleted
 * later reports unavailable.
 */
package com.hw.cookie.dictionary.embedded;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.hw.cookie.dictionary.model.Word;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A dictionary file on the device. Its languages come from its name ("ENG_FRE.mnodict": from
 * English to French). The entry format of these files is not in the project, so a lookup finds
 * no entry (null).
 */
public final class EmbeddedDictionary extends Dictionary {

    public EmbeddedDictionary(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.type = DictionaryType.EMBEDDED;
        this.filePath = filePath;
        // Only the last extension goes: "eng-fre.dict" gives "eng-fre", split into ENG and FRE,
        // and "a_b.tar.gz" gives A and B.TAR. A name that splits into other than two parts leaves
        // both locales unset.
        String base = file.getName().replaceFirst("\\.[^.]*$", "");
        String[] locales = base.split("[_-]");
        if (locales.length == 2) {
            this.localeFrom = locales[0].toUpperCase();
            this.localeTo = locales[1].toUpperCase();
        }
    }

    @Override
    public Word lookup(String terms) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return new File(filePath).isFile();
    }
}
