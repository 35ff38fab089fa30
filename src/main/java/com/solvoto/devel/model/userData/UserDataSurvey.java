package com.solvoto.devel.model.userData;

import java.util.List;

/**
 * Process-wide holder: every caller shares one instance, and the with methods overwrite its fields
 * in place.
 */
public class UserDataSurvey {
    // singleton instance that is used to hold the data
    protected static UserDataSurvey instance = null;

    protected Object book;

    protected String title;
    protected String description;
    protected boolean required;

    protected List<UserSurveyField> fields;

    /**
     * Protected constructor prevents outside instantiation
     */
    protected UserDataSurvey() {
    }

    /**
     * Static method to get the single instance of this singleton
     * @return The single instance of this class
     */
    public static UserDataSurvey getInstance()
    {
        // Created on the first call and reused afterwards.
        if (instance == null) instance = new UserDataSurvey();

        return instance;
    }

    // ----------------------
    // Builder Methods
    // ----------------------

    public static UserDataSurvey withBook(Object book) { getInstance().book = book; return instance; }
    /**
     * Like withBook, these write to the shared instance, which getInstance creates on first use
     * if it does not exist yet.
     */
    public static UserDataSurvey withTitle(String title) { getInstance().title = title; return instance; }
    public static UserDataSurvey withDescription(String description) { getInstance().description = description; return instance; }
    public static UserDataSurvey withFields(List<UserSurveyField> fields) { getInstance().fields = fields; return instance; }
    public static UserDataSurvey withRequired(boolean required) { getInstance().required = required; return instance; }
}
