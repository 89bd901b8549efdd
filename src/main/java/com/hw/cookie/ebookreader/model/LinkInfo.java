package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.util.PRectangle;

import java.util.List;

/** A link on a page: the areas it covers and where it leads. */
public class LinkInfo {

    public List<PRectangle> rectangles;
    /** The location or url the link leads to. */
    public String target;
}
