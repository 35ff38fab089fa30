package com.solvoto.devel.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvoto.devel.model.alert.AlertCategoryEnum;
import com.solvoto.devel.model.alert.AlertListModel;
import com.solvoto.devel.model.announcements.AnnouncementListModel;
import com.solvoto.devel.model.book.BookSavedState;
import com.solvoto.devel.model.contact.ContactListModel;
import com.solvoto.devel.utils.LogUtils;

/**
 * Static helpers that store model objects as Gson JSON strings in the default SharedPreferences,
 * one key per object. Nothing is cached between calls.
 */
public class RetrievePreferences {

    /**
     * Log tag used for logging in this class.
     */
    private static final String LOG_TAG = RetrievePreferences.class.getName();

    /**
     * Shared preferences BOOK_SAVED_STATE key prefix.
     */
    private static final String BOOK_SAVED_STATE_ID = "BOOK_SAVED_STATE";

    /**
     * Shared preferences ALERTS key.
     */
    private static final String ALERTS = "ALERTS";

    /**
     * Shared preferences MESSAGES key.
     */
    private static final String MESSAGES = "MESSAGES";

    /**
     * Shared preferences CONTACTS key.
     */
    private static final String CONTACTS = "CONTACTS_";

    /**
     * Shared preferences CONTACTS_WITH_ACTIVITY key.
     */
    private static final String CONTACTS_WITH_ACTIVITY = "CONTACTS_WITH_ACTIVITY_";

    /**
     * Shared preferences ANNOUNCEMENTS_FOR_AUTHORS key.
     */
    private static final String ANNOUNCEMENTS_FOR_AUTHORS = "ANNOUNCEMENTS_FOR_AUTHORS_";

    /**
     * Retrieve book state from shared preferences
     *
     * @param context Context to be used during getting the application shared preferences.
     * @param bookId The book id.
     *
     * @return BookSavedState
     */
    public static BookSavedState retrieveBookState(Context context, int bookId) {

        LogUtils.d(LOG_TAG, "retrieveBookState called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Key is the prefix with the book id appended and no separator, e.g. "BOOK_SAVED_STATE42".
        String json = preferences.getString(BOOK_SAVED_STATE_ID + bookId, "");

        BookSavedState bookState = null;

        // A missing or empty value means nothing was saved, and null is returned. Malformed stored
        // JSON makes Gson throw instead.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            bookState = gson.fromJson(json, BookSavedState.class);
        }

        return bookState;
    }

    /**
     * Save book state into shared preferences.
     *
     * @param context Context to be used during getting shared preferences
     * @param bookState BookSavedState book state that need to be saved
     *
     */
    public static void saveBookState(Context context, BookSavedState bookState) {

        LogUtils.d(LOG_TAG, "saveBookState called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Getting Preferences Editor instance.
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(bookState);

        // The key comes from the object's own book id, so it matches retrieveBookState(bookId).
        // bookState must be non-null.
        editor.putString(BOOK_SAVED_STATE_ID + bookState.getBookId(), json);

        // apply updates the in-memory copy at once and writes to disk asynchronously, so reads in
        // this process see the value but write failures are not reported.
        editor.apply();
    }

    /**
     * Retrieving alert list from shared preferences.
     *
     * @param context Context to be used during getting the application shared preferences.
     * @param categoryId id of category for searching
     *
     * @return AlertListModel
     */
    public static AlertListModel retrieveAlerts(Context context, int categoryId) {

        LogUtils.d(LOG_TAG, "retrieveAlerts called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json;

        // Only the EVENT category reads ALERTS; every other id, including unknown ones, shares
        // MESSAGES. Keep this in step with saveAlertList.
        if (AlertCategoryEnum.EVENT.getId() == categoryId) {
            json = preferences.getString(ALERTS, "");
        } else {
            json = preferences.getString(MESSAGES, "");
        }

        AlertListModel alertList = null;

        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            alertList = gson.fromJson(json, AlertListModel.class);
        }

        return alertList;
    }

    /**
     * Save alert list into shared preferences.
     *
     * @param context Context to be used during getting shared preferences
     * @param alertList AlertListModel alert list that need to be saved
     * @param categoryId id of category that need to be saved
     */
    public static void saveAlertList(Context context, AlertListModel alertList, int categoryId) {

        LogUtils.d(LOG_TAG, "saveAlertList called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Getting Preferences Editor instance.
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(alertList);

        // Same split as retrieveAlerts. These keys carry no book id, so each save replaces the
        // whole list for its category.
        if (AlertCategoryEnum.EVENT.getId() == categoryId) {
            editor.putString(ALERTS, json);
        } else {
            editor.putString(MESSAGES, json);
        }

        editor.apply();
    }

    public static ContactListModel retrieveContactsWithActivity(Context context, int bookId) {

        LogUtils.d(LOG_TAG, "retrieveContactsWithActivity called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Key per book, e.g. "CONTACTS_WITH_ACTIVITY_7".
        String json = preferences.getString(CONTACTS_WITH_ACTIVITY + bookId, "");

        ContactListModel contactList = null;

        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            contactList = gson.fromJson(json, ContactListModel.class);
        }

        return contactList;
    }

    public static void saveContactsWithActivity(Context context, int bookId, ContactListModel contactList) {

        LogUtils.d(LOG_TAG, "saveContactsWithActivity called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Getting Preferences Editor instance.
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        // Gson writes a null list as the text "null", which reads back as null.
        String json = gson.toJson(contactList);

        editor.putString(CONTACTS_WITH_ACTIVITY + bookId, json);

        editor.apply();
    }

    public static ContactListModel retrieveContacts(Context context, int bookId) {

        LogUtils.d(LOG_TAG, "retrieveContacts called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Key per book, e.g. "CONTACTS_7". It never equals a CONTACTS_WITH_ACTIVITY_ key because
        // the book id starts with a digit or '-', never 'W'.
        String json = preferences.getString(CONTACTS + bookId, "");

        ContactListModel contactList = null;

        if (!TextUtils.isEmpty(json)) {

            Gson gson = new Gson();
            contactList = gson.fromJson(json, ContactListModel.class);
        }

        return contactList;
    }

    public static void saveContacts(Context context, int bookId, ContactListModel contactList) {

        LogUtils.d(LOG_TAG, "saveContacts called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Getting Preferences Editor instance.
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(contactList);

        editor.putString(CONTACTS + bookId, json);

        editor.apply();
    }

    public static AnnouncementListModel retrieveAnnouncements(Context context, int bookId) {

        LogUtils.d(LOG_TAG, "retrieveAnnouncements called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Key per book, e.g. "ANNOUNCEMENTS_FOR_AUTHORS_7".
        String json = preferences.getString(ANNOUNCEMENTS_FOR_AUTHORS + bookId, "");

        AnnouncementListModel announcementList = null;

        if (!TextUtils.isEmpty(json)) {

            Gson gson = new Gson();
            announcementList = gson.fromJson(json, AnnouncementListModel.class);
        }

        return announcementList;
    }

    public static void saveAnnouncements(Context context,
                                         int bookId,
                                         AnnouncementListModel announcementList) {

        LogUtils.d(LOG_TAG, "saveAnnouncements called");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Getting Preferences Editor instance.
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(announcementList);

        // Overwrites any list already saved for this book.
        editor.putString(ANNOUNCEMENTS_FOR_AUTHORS + bookId, json);

        editor.apply();
    }
}
