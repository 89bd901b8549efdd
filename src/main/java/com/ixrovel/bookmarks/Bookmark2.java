package com.ixrovel.bookmarks;

public class Bookmark2 {
}
