package com.hw.cookie.ebookreader.store;

public interface AnnotationStore {
}
