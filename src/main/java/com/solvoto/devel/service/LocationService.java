package com.solvoto.devel.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.communication.user.LocationRequest;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.session.UserLocationChangeResponseModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.UUID;

/**
 * Sends the device location to the platform while a book that tracks location is open. Started by
 * the book screen and the book settings when sharing is approved, stopped when the book closes or
 * sharing is turned off. It reads the GPS and network providers through LocationManager and posts
 * each fix with the session id and one location session id per run of the service. Without
 * fine location permission it stops itself.
 */
public class LocationService extends Service {

    private static final String LOG_TAG = LocationService.class.getName();

    /**
     * A fix is sent at most every five minutes, and only after a move of 100 metres.
     */
    private static final long MIN_TIME_MILLIS = 5 * 60 * 1000;
    private static final float MIN_DISTANCE_METRES = 100;

    private LocationManager locationManager;
    private String locationSessionId;

    public static Intent makeIntent(Context context) {
        return new Intent(context, LocationService.class);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            postLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(LOG_TAG, "onCreate called");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }

        locationSessionId = UUID.randomUUID().toString();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            Location lastLocation = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METRES, locationListener);
                    if (lastLocation == null) {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
            // The last known fix is sent at once, so the server has a location before the first
            // update arrives.
            if (lastLocation != null) {
                postLocation(lastLocation);
            }
        } catch (SecurityException e) {
            LogUtils.e(LOG_TAG, "Location permission missing: " + e.getMessage());
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Updates are requested once in onCreate; a second start changes nothing.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(LOG_TAG, "onDestroy called");
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void postLocation(Location location) {
        LocationRequest request = new LocationRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setLocationSessionId(locationSessionId);
        request.setLatitude(location.getLatitude());
        request.setLongitude(location.getLongitude());
        request.setLocationTimestamp(location.getTime());

        V3AccountService.getInstance(this).postLocation(request, new V3AccountService.LocationListener() {
            @Override
            public void onSuccess(UserLocationChangeResponseModel userLocationChangeResponseModel) {
                LogUtils.d(LOG_TAG, "Location posted");
            }

            @Override
            public void onFailure(APIError error) {
                LogUtils.e(LOG_TAG, "Posting location failed: " + error.getMessage());
            }

            @Override
            public void onEndpointDeprecated() {
                LogUtils.e(LOG_TAG, "Location endpoint deprecated");
            }
        });
    }
}
