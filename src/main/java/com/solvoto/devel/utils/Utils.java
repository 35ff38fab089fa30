/*
 * Assorted static helpers: a version check, a device id and a display name taken from system
 * settings and build properties, a date format for attachment timestamps, resolving a picked image
 * document to a file path through the MediaStore, and clearing the app's local database. None of
 * them keeps state between calls.
 */
package com.solvoto.devel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {


    /**
     * Checks whether the os is lollipop
     */
    public static boolean isLollipop () {
        // True from Lollipop onward, not only on Lollipop itself.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getDeviceUId(Context context) {
        // Returns the ANDROID_ID secure setting as the device identifier.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String millisToCommunityAttachmentCreatedDate(long dateInMillis) {
        // hh is the 12-hour clock, followed by the AM/PM marker, so 2:05 PM prints as "02:05
        // PM".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd hh:mm a", Locale.getDefault());
        Date date = new Date(dateInMillis);
        return sdf.format(date);
    }


    /**
     * Gets the file path from the content uri.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Context context, final Uri uri) {
        // The path stays empty below KitKat, or when no media row matches the id.
        String filePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Will return "image:x*"
            String documentId = DocumentsContract.getDocumentId(uri);
            // Use the part after the first colon, or the whole id when there is no colon
            String id = documentId.substring(documentId.indexOf(':') + 1);
            String[] column = { MediaStore.Images.Media.DATA };
// where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";
            // Only external images are searched, so only image documents resolve. The id is passed
            // as a selection argument rather than written into the SQL text.
            Cursor mediaCursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            filePath = "";
            // The DATA column holds the image's file system path.
            int columnIndex = mediaCursor.getColumnIndex(column[0]);
            if (mediaCursor.moveToFirst())
                filePath = mediaCursor.getString(columnIndex);
            mediaCursor.close();
        }
        return filePath;
    }


    /**
     * Empties every listed table in the database opened through DBHelper; the tables themselves
     * are kept.
     */
    public static void removeAllTableData(Context context) {
        SQLiteDatabase sd = null;
        try {
            DBHelper dbHelper = new DBHelper(context);
            sd = dbHelper.getWritableDatabase();
            // remove all table data
            sd.delete("user", null, null);
            sd.delete("login_session", null, null);
            sd.delete("login_message", null, null);
            sd.delete("site_summary", null, null);
            sd.delete("library_content_hash", null, null);
            sd.delete("shelf", null, null);
            sd.delete("book_all", null, null);
            sd.delete("book_summary", null, null);
            sd.delete("book_content", null, null);
            sd.delete("announcements", null, null);
            sd.delete("assessment_config", null, null);
            sd.delete("assessment_progress", null, null);
            sd.delete("user_data_profile", null, null);
            sd.delete("per_user_book_state", null, null);
            sd.delete("books_for_sale", null, null);
            sd.delete("book_poster", null, null);
            sd.delete("features", null, null);
            sd.delete("book_survey_config", null, null);
            sd.delete("book_survey_progress", null, null);
            sd.delete("community_config", null, null);
            sd.delete("community_folders", null, null);
            sd.delete("community_user_data", null, null);
            sd.delete("user_contact", null, null);
            sd.delete("community_messages", null, null);
            sd.delete("tutorials", null, null);
            // book content for book
            sd.delete("book_config_model", null, null);
            sd.delete("content_model", null, null);
            sd.delete("content_summary_model", null, null);
            sd.delete("content_config_model", null, null);
            sd.delete("library_shelf_model", null, null);
            // remove all support data
            sd.delete("forum_config", null, null);
            sd.delete("support_config", null, null);
            sd.delete("contacts_config", null, null);
            sd.delete("live_stream_config", null, null);
            sd.delete("helpdesk_cases_page_hash", null, null);
            sd.delete("helpdesk_case", null, null);
            sd.delete("helpdesk_config", null, null);
            sd.delete("prepared_responses", null, null);
        } catch (Exception ex) {
            // Any failure stops the deletion at that table, and tables already emptied stay empty;
            // the database is still closed in the finally block.
            Log.e(context.getClass() + "::removeAllTableData()", ex.getMessage()) ;
            ex.printStackTrace();
        } finally {
            if (sd != null) {
                sd.close();
            }
        }
    }

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "abc" with model "abc 10" gives "Abc 10",
        // while model "Z3" gives "Abc Z3".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        // Null or empty input yields the empty string.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes, so "abc def" becomes "Abc def".
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
