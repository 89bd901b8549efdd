/*
 * Posted to the name field, so the field takes focus once setCollections has finished its setup.
 */
package com.ixrovel.android.library.view;

final class RequestFocusRunnable implements Runnable {

    private final CollectionSelectorView owner;

    @Override
    public final void run() {
        owner.nameInput.requestFocus();
    }

    RequestFocusRunnable(CollectionSelectorView owner) {
        this.owner = owner;
    }

}
