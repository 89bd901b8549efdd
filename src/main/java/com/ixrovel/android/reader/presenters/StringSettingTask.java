package com.ixrovel.android.reader.presenters;

/**
 * Shows the image at the stored path (the text) in the reader view's image overlay when run.
 */
final class StringSettingTask implements Runnable {

    private final ReaderPresenter presenter;
    private final String text;

    StringSettingTask(ReaderPresenter presenter, String text) {
        this.presenter = presenter;
        this.text = text;
    }

    @Override
    public void run() {
        presenter.getReaderView().showImage(text);
    }

}
