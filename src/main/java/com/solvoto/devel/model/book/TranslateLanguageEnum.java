/*
 * Languages available for translation, each with an id and an upper-case label. Lookups by id or
 * by label fall back to ENGLISH instead of returning null.
 */
package com.solvoto.devel.model.book;

import android.text.TextUtils;

public enum TranslateLanguageEnum
{
    ENGLISH(0, "ENGLISH"),
    FRENCH(1, "FRENCH"),
    ITALIAN(2, "ITALIAN"),
    SPANISH(3, "SPANISH"),
    GERMAN(4, "GERMAN"),
    PORTUGUESE(5, "PORTUGUESE"),
    CHINESE(6, "CHINESE"),
    POLISH(7, "POLISH"),
    KOREAN(8, "KOREAN"),
    RUSSIAN(9, "RUSSIAN"),
    HINDI(10, "HINDI"),
    JAPANESE(11, "JAPANESE");

    private final int id;
    private final String label;

    TranslateLanguageEnum(int id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the language with the given id, or ENGLISH when none matches, so 11 gives JAPANESE
     * and 12 gives ENGLISH. It is an instance method, so it must be called on some constant.
     */
    public TranslateLanguageEnum findById(int id)
    {
        for (TranslateLanguageEnum lang : values())
        {
            if (lang.id == id) return lang;
        }
        return ENGLISH;
    }

    /**
     * Compares upper-cased forms, so "french" and "French" both give FRENCH. An unmatched label
     * gives ENGLISH, and a null label throws when toUpperCase is called on it.
     */
    public static TranslateLanguageEnum findByLabel(String label)
    {
        for (TranslateLanguageEnum lang : values())
        {
            if (lang.label.toUpperCase().equals(label.toUpperCase())) return lang;
        }
        return ENGLISH;
    }

    /**
     * Maps a caption language label to the id of the matching translation language.
     * Empty or unknown labels give the id of ENGLISH (0).
     */
    public static int getTranslationLanguageIdFromCCLanguage(String closedCaptionString)
    {
        if(TextUtils.isEmpty(closedCaptionString)) return ENGLISH.id;
        return findByLabel(closedCaptionString).id;
    }

}
