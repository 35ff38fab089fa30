/*
 * Checks the location tagging screen against a simulated device whose GPS provider is on and whose
 * fix is given through the "gms.location" system property. Each test grants the permission
 * screen's request when it appears and then waits for the map camera target, read through
 * mapTarget, to reach an expected latitude. Two tests type coordinates into the search field and
 * save them, checking the coordinates handed back. The third opens a stored location and checks
 * that the screen is read-only. The @After method clears the property, so a value set by one test
 * does not carry into the next.
 */
package com.solvoto.devel.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.tags.TagLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagLocationTest extends AppTest {

    /** The device: location on, and its fix. */
    @Before
    public void device() {
        // The GPS provider must be enabled on the shadow location manager; the fix itself comes
        // from the property set below as "latitude,longitude".
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.setProperty("gms.location", "51.5,-0.12");
    }

    @After
    public void resetLocation() {
        // Also clears the "none" value that aDeviceWithoutAFixStillPicksALocation sets over the
        // @Before one.
        System.clearProperty("gms.location");
    }

    static LatLng mapTarget(FragmentActivity screen) {
        // A one-element array carries the result out of the anonymous callback, because a local
        // variable captured there must be effectively final. The method returns null if the map
        // has not called back by the time the looper is idled.
        final LatLng[] target = new LatLng[1];
        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                target[0] = googleMap.getCameraPosition().target;
            }
        });
        // Running pending main-thread work lets getMapAsync deliver onMapReady before the target
        // is read.
        AppHost.idle();
        return target[0];
    }

    static EditText searchInput(Activity screen) {
        return (EditText) screen.findViewById(R.id.place_autocomplete_search_input);
    }

    @Test
    public void pickALocationBySearchAndSaveIt() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(TagLocationActivity.makeIntent(home, 1));
        // The location permission screen comes first. LiveStreamTest.allow grants it, and only
        // then is the tag screen awaited.
        host.until(() -> host.top() instanceof PermissionActivity, 10000);
        LiveStreamTest.allow(host, (PermissionActivity) host.top());
        TagLocationActivity screen = host.waitFor(TagLocationActivity.class);
        // Latitude 51.5 is the fix set in device(), so this waits until the map has centred on the
        // device's own position.
        host.until(() -> mapTarget(screen) != null && mapTarget(screen).latitude == 51.5, 10000);
        assertEquals("Tag Location", screen.getSupportActionBar().getTitle().toString());

        // A "lat, lng" pair in the search field, submitted with the search action, moves the map
        // to those coordinates. The map target's latitude is compared within 1e-9.
        searchInput(screen).setText("48.8584, 2.2945");
        searchInput(screen).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle();
        assertEquals(48.8584, mapTarget(screen).latitude, 1e-9);

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The result carries the coordinates as text with six decimals: 48.8584 comes back as
        // "48.858400" and 2.2945 as "2.294500".
        assertEquals("48.858400", result.getStringExtra("latitude"));
        assertEquals("2.294500", result.getStringExtra("longitude"));
    }

    @Test
    public void aDeviceWithoutAFixStillPicksALocation() {
        // Overrides the fix set in device(). Without a fix, the map instead settles on latitude
        // -33.8523341, which the wait below expects.
        System.setProperty("gms.location", "none");
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(TagLocationActivity.makeIntent(home, 1));
        host.until(() -> host.top() instanceof PermissionActivity, 10000);
        LiveStreamTest.allow(host, (PermissionActivity) host.top());
        TagLocationActivity screen = host.waitFor(TagLocationActivity.class);
        host.until(() -> mapTarget(screen) != null && mapTarget(screen).latitude == -33.8523341, 10000);

        searchInput(screen).setText("48.8584, 2.2945");
        searchInput(screen).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        assertTrue(screen.isFinishing());
        assertEquals("48.858400", shadowOf(screen).getResultIntent().getStringExtra("latitude"));
    }

    @Test
    public void viewAStoredLocation() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        // Passing coordinates to makeIntent opens an existing location. The permission screen may
        // or may not appear here, so the wait accepts either screen on top.
        host.start(TagLocationActivity.makeIntent(home, 1, 40.6892, -74.0445));
        host.until(() -> host.top() instanceof PermissionActivity || host.top() instanceof TagLocationActivity, 10000);
        if (host.top() instanceof PermissionActivity) LiveStreamTest.allow(host, (PermissionActivity) host.top());
        TagLocationActivity screen = host.waitFor(TagLocationActivity.class);
        host.until(() -> mapTarget(screen) != null && mapTarget(screen).latitude == 40.6892, 10000);
        // A stored location gets the title "Location" instead of "Tag Location" and has no save
        // item in the toolbar menu.
        assertEquals("Location", screen.getSupportActionBar().getTitle().toString());
        assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save));
    }
}
