/*
 * Looks for installed font packs and registers each found pack's native library directory with the
 * Adobe engine as a resource folder. Each Font constant not yet marked present is looked up by
 * package name, its directory's files are logged, and the constant is then marked present. A pack
 * that is not installed throws NameNotFoundException, which is logged and leaves the flag false,
 * so a later run checks that pack again.
 */
package com.ixrovel.android.reader.activities;

import android.content.pm.PackageManager;

import com.hw.cookie.ebookreader.engine.adobe.AdobeReader;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;

import java.io.File;

import logging.core.Logger;

final class FontPackChecker implements Runnable {
    private final ReaderActivity activity;

    @Override
    public final void run() {
        for (ReaderEngineProvider.Font font : ReaderEngineProvider.Font.values()) {
            if (!font.isPresent) {
                try {
                    Logger.debug("#### Check font pack: " + font.packageName);
                    String dir = this.activity.getPackageManager().getPackageInfo(font.packageName, 0).applicationInfo.nativeLibraryDir;
                    Logger.debug("#### checkForFont, dir: " + dir);
                    AdobeReader.addResourceFolder(dir);
                    File[] files = new File(dir).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            Logger.debug("#### checkForFont, file: " + file + ", canRead ? " + file.canRead());
                        }
                    }
                    // Set only after the folder was added, so a registered pack is skipped on
                    // every later run.
                    font.isPresent = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.debug("#### Font pack not installed : " + font.packageName + ", " + e.getMessage());
                }
            }
        }
    }

    FontPackChecker(ReaderActivity activity) {
        this.activity = activity;
    }
}
