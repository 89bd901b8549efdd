/*
 * Runnable that makes the import's progress task check once whether its download task was
 * cancelled, so the ticker can call it each second.
 */
package com.ixrovel.android.library.services.download;

/**
 * The one-second tick of an import under way.
 */
final class ImportProgressTicker implements Runnable {
    private final ImportProgressTask progressTask;

    ImportProgressTicker(ImportProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void run() {
        progressTask.tick();
    }
}
