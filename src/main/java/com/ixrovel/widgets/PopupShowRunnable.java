/*
 * Runnable that calls ensurePopup on its TransientPopup, creating the popup if needed and showing
 * it.
 */
package com.ixrovel.widgets;

final class PopupShowRunnable implements Runnable {
    private final TransientPopup owner;

    PopupShowRunnable(TransientPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.ensurePopup();
    }
}
