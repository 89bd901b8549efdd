/*
 * Ties each storage namespace to the name the scripts send. fromString maps a name back by exact,
 * case-sensitive match, so a null or unknown name gives null.
 */
package com.ixrovel.android.reader.presenters.webview.readium.storage

/**
 * The parts of a book's storage the page scripts use: their local storage (key/values), audio
 * recordings and files. [key] is the name the scripts use.
 */
enum class Namespace(val key: String) {
    LOCAL_STORAGE("localStorage"),
    AUDIO("audio"),
    FILE("file");

    companion object {
        /** The namespace of a script's name; null for an unknown one. */
        fun fromString(name: String?): Namespace? = values().firstOrNull { it.key == name }
    }
}
