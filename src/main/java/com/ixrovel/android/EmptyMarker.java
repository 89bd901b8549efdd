/*
 * Empty class with no members; FeatureFlags keeps one instance as its store features.
 */
package com.ixrovel.android;

public class EmptyMarker {
}
