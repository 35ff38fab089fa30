/*
 * Small stateless helpers that read display metrics, theme attributes and system resources to size
 * views, and that apply window, text and card styling only on platform levels that support it.
 * Every method is static and depends only on its arguments and the running OS version, so they can
 * be called in any order.
 */
package com.solvoto.devel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public class AppUtils {

    /**
     * Converts DP to PX equivalent.
     */
    public static float pxFromDp(final Context context, final float dp) {
        // Density is the scale from dp to px, so on a screen with density 2.0, 16 dp becomes 32
        // px.
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Gets the height of the app bar in px.
     */
    public static int getAppBarHeightInPx(Context context) {
        // Calculate ActionBar height
        int actionBarSize = 0;
        int[] actionBarSizeAttr = new int[]{ android.R.attr.actionBarSize };
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        // The second argument is the default, so -1 comes back when the attribute does not resolve
        // to a dimension.
        actionBarSize = a.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled once its value has been read, because the framework
        // reuses these arrays.
        a.recycle();
        return actionBarSize;
    }

    /**
     * Gets the height of the status bar in px.
     */
    public static int getStatusBarHeightInPx(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's own status bar dimension by name; an identifier of 0 means no
        // such resource was found.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // A missing resource leaves the height at 0.
        if(resourceId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }


    /**
     * Changes the status bar color.
     */
    public static void changeStatusBarColor(AppCompatActivity activity, int color) {
        // Before Lollipop this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window has to draw the system bar backgrounds itself for the status bar color
            // below to be applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }


    /**
     * Creates a spanned text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String text) {
        // The two-argument form exists only from Nougat on; older versions fall back to the
        // deprecated single-argument form, which is why the deprecation warning is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(text);
    }


    /**
     * Checks whether the location services is enabled.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network_enabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ;
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either provider being switched on is enough to count as enabled.
        return network_enabled || gps_enabled;
    }

    /**
     * Sets the elevation for CardView
     */
    public static void setElevation(CardView cardview, float elevation) {
        // Below Lollipop the elevation is not applied.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cardview.setElevation(elevation);
    }
}
