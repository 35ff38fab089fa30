package com.solvoto.devel.model.ui;

/**
 * A resolved book or site color pair, as ColorHelper builds it and KnowledgeApp caches it by id:
 * the background color and its light variant, both as color ints.
 */
public class RetrieveColor {

    /**
     * Whether the colors were taken from a book's config or from the site summary.
     */
    public enum RetrieveColorType {
        BOOK,
        SITE
    }

    private int backgroundColor;
    private int lightBackgroundColor;
    private RetrieveColorType type;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLightBackgroundColor() {
        return lightBackgroundColor;
    }

    public void setLightBackgroundColor(int lightBackgroundColor) {
        this.lightBackgroundColor = lightBackgroundColor;
    }

    public void setType(RetrieveColorType type) {
        this.type = type;
    }
}
