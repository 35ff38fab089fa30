// Stand-in for Google Play services' LocationServices (not served by any registry). A location fix
// comes from a device, so here it is a setting: the system property "gms.location" as
// "latitude,longitude" (e.g. -Dgms.location=51.5,-0.12, or System.setProperty in a test).
// Unset, the fix is the point below; "none" means the device has no fix (getLastLocation null).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final String LOCATION_PROPERTY = "gms.location";
    private static final String DEFAULT_LOCATION = "-33.8523341,151.2106085";

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        public Location getLastLocation(GoogleApiClient client) {
            String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).trim();
            String[] parts = value.split(",");
            if (parts.length != 2) {
                return null;
            }
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            return location;
        }
    }
}
