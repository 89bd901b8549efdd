package com.hw.cookie.document.model;

/**
 * The common type of the documents the home screen's galleries show (see {@link Document2}).
 */
public abstract class BaseDocument {
}
