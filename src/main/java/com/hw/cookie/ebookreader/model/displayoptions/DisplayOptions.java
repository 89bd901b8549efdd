/*
 * Holds one display_options row as plain mutable fields with defaults: two zero crop areas, fit
 * mode NONE and view PAGE.
 */
package com.hw.cookie.ebookreader.model.displayoptions;

/** How a book is displayed (font size, reflow, crop, fit...): one row of display_options. */
public class DisplayOptions {

    /** Null until saved. */
    public Integer id;
    /**
     * Stays 0 until set.
     */
    public int fontSize;
    public boolean reflow;
    public boolean autoCrop;
    /**
     * Odd and even pages keep separate crop areas; both start as Area(0, 0, 0, 0).
     */
    public Area oddCropArea = new Area(0, 0, 0, 0);
    public Area evenCropArea = new Area(0, 0, 0, 0);
    /** The visible part of the page, or null for the whole page. */
    public Area viewport;
    public FitMode fitMode = FitMode.NONE;
    public int displayWidth;
    public int displayHeight;
    /** The CSS style applied to the book, or null. */
    public String style;
    /** The users these options are shared with, as stored (a blob). */
    public byte[] sharingUserIds;
    public DisplayView view = DisplayView.PAGE;
}
