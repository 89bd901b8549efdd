/*
 * Declares no fields or methods, so it carries no state or behaviour.
 */
package com.hw.cookie.document.model;

public class Document {
}
