package com.hw.cookie.document.metadata;

public class CollectionInfo {
}
