/*
 * Pairs a shown page element with its bounds, held in a mutable field.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.util.PRectangle;

/** An element shown on a page (an image), with its bounds on the page. */
public class DisplayElement {

    public PRectangle bounds;
}
