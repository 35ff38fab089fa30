/*
 * Stores a notification id and a site feature list in SharedPreferences so they survive restarts.
 * The feature list is turned into JSON with Gson when saved and rebuilt from that JSON when read.
 * Each getter pairs with one save method through a fixed key.
 */
package com.solvoto.devel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solvoto.devel.model.site.SiteFeatureListModel;

/**
 * Every value is kept in the one private "sharedPrefs" file.
 */
public class PersistentUtils {

    protected static final String LOG_TAG = PersistentUtils.class.getName();


    public static int getNotificationId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Returns 0 until an id has been saved.
        return settings.getInt("notificationId", 0);
    }

    public static void saveNotificationId(Context context, int notificationId) {
        SharedPreferences settings = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("notificationId", notificationId);
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();
        LogUtils.d(LOG_TAG, "notification id saved successfully");
    }


    public static void saveSiteFeatures(Context context, SiteFeatureListModel siteFeatureList) {
        SharedPreferences settings = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(siteFeatureList);
        editor.putString("siteFeatures", json);
        editor.apply();
    }

    public static SiteFeatureListModel getSiteFeatures(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing has been saved the JSON is null, and Gson's fromJson returns null for null
        // input, so callers get null.
        String json = settings.getString("siteFeatures", null);
        return gson.fromJson(json, SiteFeatureListModel.class);
    }

}
