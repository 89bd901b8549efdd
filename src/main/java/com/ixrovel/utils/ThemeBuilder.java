/*
 * Holds the reader's text settings in mutable fields, set through setters that each return this so
 * calls chain, as in new ThemeBuilder().setFontSize(18).setBold(true). Nothing is checked or
 * computed, and each getter gives back exactly what was set. The boxed id and color fields stay
 * null until set, which means no value, while the int and boolean fields start at 0 and false.
 * lineSpacing has no setter and is assigned directly; its 1.0 default keeps the font's own line
 * height.
 */
package com.ixrovel.utils;

/**
 * The look of the reader's text: colors, font, size, margin, line spacing and alignment, built
 * with the chained setters.
 */
public class ThemeBuilder {

    /**
     * Horizontal alignment of the text.
     */
    public enum CssAlign {
        /**
         * The four text alignments a theme can carry.
         */
        Left, Center, Right, Justify
    }

    /**
     * Public, and also written by setNightMode; both paths set the same field.
     */
    public boolean nightMode;

    /**
     * Line height as a multiple of the font's.
     */
    public float lineSpacing = 1.0f;

    /**
     * Boxed, so null can stand for no theme id.
     */
    private Integer themeId;

    private Integer backgroundColor;

    private Integer textColor;

    private String fontFamily;

    /**
     * Stays 0 until setFontSize is called; the class applies no default and no range.
     */
    private int fontSize;

    private int margin;

    private boolean bold;

    private boolean italic;

    private CssAlign align;

    public ThemeBuilder setThemeId(Integer themeId) {
        this.themeId = themeId;
        return this;
    }

    public ThemeBuilder setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public ThemeBuilder setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ThemeBuilder setTextColor(Integer textColor) {
        this.textColor = textColor;
        return this;
    }

    public ThemeBuilder setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        return this;
    }

    public ThemeBuilder setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public ThemeBuilder setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public ThemeBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public ThemeBuilder setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public ThemeBuilder setAlign(CssAlign align) {
        this.align = align;
        return this;
    }

    /**
     * @return the theme's id, or null for none
     */
    public Integer getThemeId() {
        return themeId;
    }

    /**
     * @return the background color, or null when the theme sets none
     */
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return the text color, or null when the theme sets none
     */
    public Integer getTextColor() {
        return textColor;
    }

    /**
     * @return the font family, or null when the theme sets none
     */
    public String getFontFamily() {
        return fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getMargin() {
        return margin;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * @return the alignment, or null when the theme sets none
     */
    public CssAlign getAlign() {
        return align;
    }
}
