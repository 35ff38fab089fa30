/*
 * Enumerates caption language choices, each with a short code, a display name and a file-name
 * suffix, plus OFF for no captions. Lookups go by display name, ignoring case, and fall back to
 * OFF. Constants cross Parcels as their ordinal, so declaration order is part of the parceled
 * form.
 */
package com.solvoto.devel.model.captions;

import android.os.Parcel;
import android.os.Parcelable;

public enum CaptionLanguage implements Parcelable {
    OFF("", "Off", ""),
    ENGLISH("en", "English", ".xml"),
    FRENCH("fr", "French", "_fr.xml"),
    ITALIAN("it", "Italian", ""),
    SPANISH("es", "Spanish", "_es.xml"),
    GERMAN("de", "German", "_de.xml"),
    PORTUGUESE("pt", "Portuguese", "_pt.xml"),
    CHINESE("zh", "Chinese", "_zh.xml"),
    POLISH("pl", "Polish", "_pl.xml"),
    KOREAN("ko", "Korean", "_ko.xml"),
    RUSSIAN("ru", "Russian", "_ru.xml"),
    HINDI("hi", "Hindi", "_hi.xml"),
    JAPANESE("ja", "Japanese", "_ja.xml");

    private String abbreviation;
    private String language;
    private String suffix;

    CaptionLanguage(String abbreviation, String language, String suffix) {
        this.abbreviation = abbreviation;
        this.language = language;
        this.suffix = suffix;
    }

    /**
     * Matches on the display name, not the code: "french" gives FRENCH, while "fr" or null falls
     * through to OFF.
     */
    public static CaptionLanguage findByLanguage(String language) {
        if (language != null) {
            for (CaptionLanguage captionLanguage : CaptionLanguage.values()) {
                if (captionLanguage.getLanguage().equalsIgnoreCase(language))
                    return captionLanguage;
            }
        }

        return OFF;
    }

    /**
     * Returns display names in declaration order, so each index equals the ordinal: element 0 is
     * "Off" and element 2 is "French".
     */
    public static String[] getStringArray() {
        String[] languages = new String[values().length];

        for (int i=0; i < values().length; i++) {
            languages[i] = values()[i].getLanguage();
        }

        return languages;
    }

    public String getLanguage() {
        return language;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * A null argument gives false, because equalsIgnoreCase returns false for null.
     */
    public boolean matches(String language) {
        return this.language.equalsIgnoreCase(language);
    }

    public boolean matches(CaptionLanguage caption) {
        return this.language.equalsIgnoreCase(caption.language);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so inserting or reordering constants changes which constant
        // an already-written value reads back as.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<CaptionLanguage> CREATOR = new Parcelable.Creator<CaptionLanguage>() {
        public CaptionLanguage createFromParcel(Parcel in) {
            return CaptionLanguage.values()[in.readInt()];
        }

        public CaptionLanguage[] newArray(int size) {
            return new CaptionLanguage[size];
        }
    };
}
