/*
 * Builds, on each call, a new set of the book adapters held by the home activity's recent-books
 * and reading fragments.
 */
package com.ixrovel.android.home;

import com.hw.cookie.common.function.Producer;

import java.util.Collection;
import java.util.HashSet;

final class CollectionSupplier implements Producer {
    private final HomeActivity activity;

    CollectionSupplier(HomeActivity activite) {
        this.activity = activite;
    }

    @Override
    public final Object produce() {
        HomeActivity homeActivity = this.activity;
        Collection resultat = new HashSet();
        // Either fragment may not exist yet, and a missing one is skipped, so the set may be
        // empty. Being a HashSet, it also holds one adapter once even if both fragments share it.
        if (homeActivity.recentBooksFragment != null) {
            resultat.add(homeActivity.recentBooksFragment.bookAdapter);
        }

        if (homeActivity.readingFragment != null) {
            resultat.add(homeActivity.readingFragment.bookAdapter);
        }

        return resultat;
    }
}
