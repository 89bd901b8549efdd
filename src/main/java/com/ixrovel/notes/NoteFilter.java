package com.ixrovel.notes;

public class NoteFilter {
}
