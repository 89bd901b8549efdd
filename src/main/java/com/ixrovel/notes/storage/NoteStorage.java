package com.ixrovel.notes.storage;

public interface NoteStorage {
}
