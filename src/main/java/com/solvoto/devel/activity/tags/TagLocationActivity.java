/*
 * Hosts a map screen that either lets the user pick a location for a book and send it back, or
 * shows a location it was given. The activity chooses the mode from intent extras and puts a
 * TagLocationFragment in the container. In pick mode it also adds a save item that returns the
 * fragment's current coordinates as strings with RESULT_OK. The fragment first checks location
 * permission and location services, opening other screens when needed, then connects a Google API
 * client and loads the map. Map taps, camera moves and place search all update one shared Location
 * and write its geocoded address into the autocomplete field. The fragment can also report that
 * location and the visible radius as search filters.
 */
package com.solvoto.devel.activity.tags;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.contract.SearchFilterFragmentListener;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.LogUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagLocationActivity extends AbstractActivity {

    public static final String LOG_TAG = TagLocationActivity.class.getName();

    /**
     * Make Intent to pick location.
     *
     * @param context application context.
     * @param bookId id of book that owns this location.
     * @return intent.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, TagLocationActivity.class);
        // Without latitude or longitude extras, onCreate passes 0 for both to the fragment, which
        // then opens in pick mode.
        intent.putExtra("bookId", bookId);
        return intent;
    }

    /**
     * Make intent to view location.
     *
     * @param context application context.
     * @param bookId id of book that owns this location.
     * @param latitude location latitude.
     * @param longitude location longitude.
     * @return intent.
     */
    public static Intent makeIntent(Context context, int bookId, double latitude, double longitude) {
        Intent intent = new Intent(context, TagLocationActivity.class);
        // The fragment treats any non-zero latitude as view mode, so a latitude of exactly 0 still
        // opens pick mode even with these extras.
        intent.putExtra("bookId", bookId);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();
        // On recreation the fragment manager restores the existing fragment with its arguments, so
        // a new fragment is added only on first creation.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            double latitude = getIntent().getDoubleExtra("latitude", 0);
            double longitude = getIntent().getDoubleExtra("longitude", 0);

            // Search is passed as false, so the search checkbox layout stays hidden on this
            // screen.
            TagLocationFragment fragment = TagLocationFragment.newInstance(bookId, latitude, longitude, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment placed in the container by onCreate decides whether the save item appears.
        final TagLocationFragment fragment = (TagLocationFragment)
                getSupportFragmentManager().findFragmentById(R.id.container);

        // Add save option if adding new location
        if (!fragment.isViewLocationMode()) {
            getMenuInflater().inflate(R.menu.cab_save, menu);
            MenuItem saveMenuItem = menu.findItem(R.id.save);
            saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // If no location has been picked or found yet, save neither sets a result nor
                    // finishes.
                    if (fragment.getLastKnownLocation() != null) {
                        // Always six decimals with a point, e.g. 51.5 gives "51.500000", as the
                        // caller parses them with Double.parseDouble.
                        DecimalFormat decimalFormat = new DecimalFormat("##.000000", DecimalFormatSymbols.getInstance(Locale.US));
                        String latitude = decimalFormat.format(fragment.getLastKnownLocation().getLatitude());
                        String longitude = decimalFormat.format(fragment.getLastKnownLocation().getLongitude());

                        Intent intent = new Intent();
                        // Coordinates go back as formatted strings, unlike the double extras this
                        // activity receives.
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                    // Returning false leaves the click unconsumed, so it is still passed on to the
                    // normal menu handling.
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Initialize toolbar
     */
    private void setupToolbar() {
        // The title depends on whether a latitude extra exists at all, while the fragment's mode
        // depends on that value being non-zero.
        int bookId = getIntent().getIntExtra("bookId", 0);
        if (getIntent().hasExtra("latitude")) {
            setTitle(getString(R.string.tags_location_view));
        } else {
            setTitle(getString(R.string.tags_location_title));
        }
        showBackButton();
        setColors(bookId);
    }

    /**
     * Fragment showing a map to pick or view a location.
     */
    public static class TagLocationFragment extends AbstractFragment implements OnMapReadyCallback,
            PlaceSelectionListener, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, SearchFilterFragmentListener {

        /**
         * Filled through the generated view binding in onCreateView and set back to null in
         * onDestroyView.
         */
        @BindView(R.id.search_layout) LinearLayout searchLayout;
        @BindView(R.id.search_location) AppCompatCheckBox searchLocationCheckBox;
        @BindView(R.id.selected_location_layout) LinearLayout selectedLocationLayout;

        /**
         * Returned by ButterKnife.bind in onCreateView and unbound in onDestroyView.
         */
        private Unbinder unbinder;

        /**
         * Null until onMapReady; the tap, idle and place handlers and calculateVisibleRadius all
         * read it.
         */
        private GoogleMap mMap;
        /**
         * Built only once permission is granted and location services are on; its connection is
         * what starts loading the map.
         */
        private GoogleApiClient mGoogleApiClient;
        /**
         * Set by setLocationPermissions from the current grant, and set to true when the
         * permission screen returns RESULT_OK.
         */
        private boolean mLocationPermissionGranted;
        /**
         * Filled only from saved state; when present, getDeviceLocation restores this camera ahead
         * of any location.
         */
        private CameraPosition mCameraPosition;
        /**
         * The location picked or shown. Map taps, camera idle and place selection change it in
         * place, creating it when missing, and the save option and search filters read it.
         */
        private Location mLastKnownLocation;
        private int bookId;
        /**
         * Set in setupView from isViewLocationMode. In view mode no tap or idle listeners are
         * installed, so the shown location stays fixed.
         */
        private boolean viewLocationMode;
        /**
         * Controls only whether searchLayout is visible.
         */
        private boolean enableSearch;

        // A default location (Sydney, Australia) and default zoom to use when location permission is
        // not granted.
        private final LatLng mDefaultLocation = new LatLng(-33.8523341, 151.2106085);
        /**
         * Keys for the camera and location that onSaveInstanceState stores and onCreateView reads
         * back.
         */
        private static final String KEY_CAMERA_POSITION = "camera_position";
        private static final String KEY_LOCATION = "location";
        private static final int DEFAULT_ZOOM = 15;
        /**
         * Request codes that onActivityResult uses to tell the permission screen (50) apart from
         * the system location settings (51).
         */
        private final int RC_LOCATION = 50;
        private final int RC_LOCATION_SETTINGS = 51;

        public TagLocationFragment() {

        }

        /**
         * All values go into the arguments so they survive fragment recreation; a latitude of 0
         * means pick mode.
         */
        public static TagLocationFragment newInstance(int bookId, double latitude, double longitude, boolean enableSearch) {
            TagLocationFragment fragment = new TagLocationFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putDouble("latitude", latitude);
            args.putDouble("longitude", longitude);
            args.putBoolean("enableSearch", enableSearch);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            enableSearch = getArguments().getBoolean("enableSearch");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View rootView = getActivity().getLayoutInflater().inflate(R.layout.location_map_layout,
                    container, false);

            unbinder = ButterKnife.bind(this, rootView);

            // Restored values arrive before setupView. In view mode setupView then replaces the
            // location with the argument coordinates. In pick mode updateLocationUI later replaces
            // it with the fused last location, while the restored camera still wins in
            // getDeviceLocation.
            if (savedInstanceState != null) {
                mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
                mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
            }

            // setupView also starts the permission flow, so the whole map-loading chain begins
            // here.
            setupView();

            return  rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Location is required here: if the permission screen returns anything but RESULT_OK,
            // or location services are still off after the settings screen, the host activity
            // finishes.
            if (requestCode == RC_LOCATION) {
                if (resultCode == Activity.RESULT_OK) {
                    mLocationPermissionGranted = true;
                    // Running processPermissions again now moves on to the location services
                    // check.
                    processPermissions();
                } else {
                    getActivity().finish();
                }
            } else if (requestCode == RC_LOCATION_SETTINGS) {
                if (AppUtils.isLocationServicesEnabled(getActivity())) {
                    // Services are now on and the flag was already true, so processPermissions
                    // reaches initializeGoogleApiClient.
                    processPermissions();
                } else {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (mMap != null) {
                outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
                outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
                super.onSaveInstanceState(outState);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            unbinder.unbind();
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // The map is requested only after the API client connects, so the fused location API
            // can be used when onMapReady calls updateLocationUI.
            SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }

        /**
         * Handles suspension of the Google Play services client connection.
         */
        @Override
        public void onConnectionSuspended(int cause) {
            LogUtils.d(LOG_TAG, "Play services connection suspended");
        }

        /**
         * Handles failure to connect to the Google Play services client.
         */
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            // Refer to the reference doc for ConnectionResult to see what error codes might
            // be returned in onConnectionFailed.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.error_play_services_unavailable)
                    .positiveText(android.R.string.ok)
                    .show();
            LogUtils.d(LOG_TAG, "Play services connection failed: ConnectionResult.getErrorCode() = "
                    + result.getErrorCode());
        }

        /**
         * Creates mLastKnownLocation when missing and updates it in place.
         */
        @Override
        public void onPlaceSelected(Place place) {
            if (mLastKnownLocation == null) mLastKnownLocation = new Location("");
            mLastKnownLocation.setLatitude(place.getLatLng().latitude);
            mLastKnownLocation.setLongitude(place.getLatLng().longitude);

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), DEFAULT_ZOOM));
            // resolveAddress replaces the text in the search input with the geocoded address of
            // the chosen point.
            resolveAddress();
        }

        @Override
        public void onError(Status status) {
            LogUtils.d(LOG_TAG, "onError: Status = " + status.toString());
            // Errors are only logged and shown; the current location stays unchanged.
            Toast.makeText(getActivity(), "Place selection failed: " + status.getStatusMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored first, because updateLocationUI, getDeviceLocation and both listeners read
            // mMap.
            mMap = googleMap;

            // Listeners are installed only in pick mode. After this block, updateLocationUI sets
            // mLastKnownLocation before getDeviceLocation reads it to position the camera.
            if (!viewLocationMode) {
                // Move to the location the user clicks
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap ticks the search checkbox, so getSelectedSearchFilters will
                        // include this point.
                        searchLocationCheckBox.setChecked(true);
                        if (mLastKnownLocation == null) mLastKnownLocation = new Location("");
                        mLastKnownLocation.setLatitude(latLng.latitude);
                        mLastKnownLocation.setLongitude(latLng.longitude);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                        resolveAddress();
                    }
                });

                // Update coordinates when screen is swiped
                mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // The camera target is the centre of the screen, so after any pan the
                        // picked location follows the map centre.
                        LatLng latLng = mMap.getCameraPosition().target;
                        if (mLastKnownLocation == null) mLastKnownLocation = new Location("");
                        mLastKnownLocation.setLatitude(latLng.latitude);
                        mLastKnownLocation.setLongitude(latLng.longitude);
                        resolveAddress();
                    }
                });
            }

            // Turn on the My Location layer and the related control on the map.
            updateLocationUI();

            // Set the position of the map.
            getDeviceLocation();
        }

        @Override
        public List<SearchFilterModel> getSelectedSearchFilters() {
            ArrayList<SearchFilterModel> result = new ArrayList<>();

            // Nothing is returned unless the checkbox is ticked, either by the user or by a map
            // tap. Four filters then come back in this order: latitude, longitude, and the same
            // radius for both distance types.
            if (searchLocationCheckBox.isChecked()) {

                SearchFilterModel latitude = new SearchFilterModel();
                latitude.setFilterTypeId(SearchFilterTypeEnum.LOCATION_LATITUDE.getId());
                // Reads mLastKnownLocation directly; a map tap ticks the box and creates the
                // location in the same step.
                latitude.setFilterQuery(mLastKnownLocation.getLatitude());
                result.add(latitude);

                SearchFilterModel longitude = new SearchFilterModel();
                longitude.setFilterTypeId(SearchFilterTypeEnum.LOCATION_LONGITUDE.getId());
                longitude.setFilterQuery(mLastKnownLocation.getLongitude());
                result.add(longitude);

                // The radius depends on the current zoom, so the filter covers about the area
                // visible right now.
                double radius = calculateVisibleRadius();

                SearchFilterModel distanceLatitude = new SearchFilterModel();
                distanceLatitude.setFilterTypeId(SearchFilterTypeEnum.LOCATION_DISTANCE_LAT.getId());
                distanceLatitude.setFilterQuery(radius);
                result.add(distanceLatitude);

                SearchFilterModel distanceLongitude = new SearchFilterModel();
                distanceLongitude.setFilterTypeId(SearchFilterTypeEnum.LOCATION_DISTANCE_LON.getId());
                distanceLongitude.setFilterQuery(radius);
                result.add(distanceLongitude);
            }

            return result;
        }

        private void setupView() {
            // In view mode the shown location is rebuilt from the arguments, which replaces any
            // location restored from saved state.
            if (isViewLocationMode()) {
                viewLocationMode = true;

                mLastKnownLocation = new Location("");
                mLastKnownLocation.setLatitude(getArguments().getDouble("latitude", 0));
                mLastKnownLocation.setLongitude(getArguments().getDouble("longitude", 0));
            } else {
                viewLocationMode = false;
            }

            if (enableSearch) {
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                searchLayout.setVisibility(View.GONE);
            }

            // Both the checkbox tint and the selected-location background follow the host's book
            // colour.
            CompoundButtonCompat.setButtonTintList(searchLocationCheckBox,
                    ColorHelper.getColorStateList(activity.getBookColor(), activity.getBookColorDarkTint()));
            selectedLocationLayout.setBackgroundColor(activity.getBookColor());

            // resolveAddress later looks up this same autocomplete fragment and writes the address
            // into the same input.
            SupportPlaceAutocompleteFragment autocompleteFragment = (SupportPlaceAutocompleteFragment)
                    getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

            EditText searchInput = (EditText) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
            searchInput.setTextSize(14);
            searchInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));

            // Chosen places then arrive in onPlaceSelected, and failures in onError.
            autocompleteFragment.setOnPlaceSelectedListener(this);

            // The permission flag must be set before processPermissions reads it.
            setLocationPermissions();
            processPermissions();
        }

        private void setLocationPermissions() {
            final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
            ArrayList<String> permissionsList = new ArrayList<>();

            // The list only serves to test whether fine location is missing; an empty list means
            // it is already granted.
            addPermission(permissionsList, PERMISSION_LOCATION);

            if (permissionsList.size() > 0) {
                mLocationPermissionGranted = false;
            } else {
                mLocationPermissionGranted = true;
            }
        }

        private void addPermission(List<String> permissionsList, String permission) {
            // Only permissions not yet granted at the time of the check are added, so the list
            // sent to PermissionActivity holds only missing ones.
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        private void processPermissions() {
            // Three outcomes. Granted with services on connects the client. Granted with services
            // off opens the system location settings. Not granted opens the permission screen.
            // Both screens report to onActivityResult, which either calls this method again or
            // finishes the host.
            if (mLocationPermissionGranted) {

                if (AppUtils.isLocationServicesEnabled(getActivity())) {
                    initializeGoogleApiClient();
                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, RC_LOCATION_SETTINGS);
                }

            } else {

                ArrayList<String> permissionsList = new ArrayList<>();
                addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);

                Intent intent = PermissionActivity.makeIntent(getActivity(), permissionsList,
                        R.string.permissions_message_location, RC_LOCATION);
                startActivityForResult(intent, RC_LOCATION);
            }
        }

        private void initializeGoogleApiClient() {
            // enableAutoManage ties the client to the host activity's lifecycle and sends
            // connection failures it cannot resolve to onConnectionFailed; a successful connection
            // leads to onConnected.
            mGoogleApiClient = new GoogleApiClient
                    .Builder(getActivity())
                    .enableAutoManage(getActivity(), this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();

            mGoogleApiClient.connect();
        }

        /**
         * Updates the map's UI settings based on whether the user has granted location permission.
         */
        private void updateLocationUI() {

            if (mLocationPermissionGranted) {

                if (!viewLocationMode) {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    // getLastLocation can return null, in which case getDeviceLocation falls back
                    // to the default location unless a camera position was saved.
                    mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                } else {
                    // In view mode setupView has already set mLastKnownLocation from the
                    // arguments, so the camera centres on it at zoom 15.
                    LatLng latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                }

                resolveAddress();
            } else {
                // Without permission the My Location layer is turned off and the location is
                // cleared, so getDeviceLocation uses the saved camera or the default location.
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
            }
        }

        /**
         * Positions the map's camera on the saved camera position, the last known location
         * or the default location.
         */
        private void getDeviceLocation() {
            // Priority is saved camera, then known location, then the default. In pick mode the
            // idle listener then takes the resulting screen centre as the location.
            if (mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            } else if (mLastKnownLocation != null) {

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                        mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));

                resolveAddress();
            } else {
                LogUtils.d(LOG_TAG, "Current location is null. Using defaults");
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }

        /**
         * Fetch address from location value.
         */
        private void resolveAddress() {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getActivity(), Locale.getDefault());

            try {
                // Only one result is requested. An empty result makes get(0) throw, and that, like
                // a geocoder IOException or a null location, ends in the catch and leaves the
                // search text as it was.
                addresses = geocoder.getFromLocation(mLastKnownLocation.getLatitude(),
                        mLastKnownLocation.getLongitude(), 1);

                int maxLines = addresses.get(0).getMaxAddressLineIndex();
                StringBuilder builder = new StringBuilder();

                // Check if address resolved maximum line
                if ( maxLines > 0 ) {
                    for ( int i=0; i <= maxLines; i++ ) {
                        String addressStr = addresses.get(0).getAddressLine(i);
                        builder.append(addressStr);
                        if ( i < maxLines ) {
                            builder.append("\n");
                        }
                    }
                } else {
                    builder.append(addresses.get(0).getAddressLine(0));
                }

                SupportPlaceAutocompleteFragment autocompleteFragment = (SupportPlaceAutocompleteFragment)
                        getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

                EditText searchInput = (EditText) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
                // The address replaces whatever text the input held, including text typed by the
                // user or set by a place pick.
                searchInput.setText(builder.toString());

            } catch (Exception e) {
                LogUtils.d(LOG_TAG, e.getMessage());
            }
        }

        /**
         * Calculate visible radius of the map.
         *
         * @return radius in miles.
         */
        private double calculateVisibleRadius() {
            // The visible region gives the four corners of the screen, which form a trapezoid
            // rather than a rectangle when the map is tilted.
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

            float[] distanceWidth = new float[1];
            float[] distanceHeight = new float[1];

            LatLng farRight = visibleRegion.farRight;
            LatLng farLeft = visibleRegion.farLeft;
            LatLng nearRight = visibleRegion.nearRight;
            LatLng nearLeft = visibleRegion.nearLeft;

            // Width runs from the midpoint of the left edge to the midpoint of the right edge,
            // using the far corners' longitudes; distanceBetween writes the metres into element 0.
            Location.distanceBetween(
                    (farLeft.latitude + nearLeft.latitude) / 2,
                    farLeft.longitude,
                    (farRight.latitude + nearRight.latitude) / 2,
                    farRight.longitude,
                    distanceWidth
            );

            // Height runs from the midpoint of the far edge to the midpoint of the near edge,
            // using the right corners' latitudes.
            Location.distanceBetween(
                    farRight.latitude,
                    (farRight.longitude + farLeft.longitude) / 2,
                    nearRight.latitude,
                    (nearRight.longitude + nearLeft.longitude) / 2,
                    distanceHeight
            );

            double smallerDistance;
            // Half the smaller side is the radius of the largest circle that fits on screen; a
            // width of 2000 m and a height of 3500 m give 1000 m.
            if (distanceWidth[0] < distanceHeight[0]) {
                smallerDistance = distanceWidth[0] / 2;
            } else {
                smallerDistance = distanceHeight[0] / 2;
            }

            // Meters to miles
            double roundMetersToMiles = 0.000621371;
            // For example, 1000 m times 0.000621371 gives 0.621371 miles.
            double miles = smallerDistance * roundMetersToMiles;

            // Two decimals with a US decimal point, so parseDouble can read the text back:
            // 0.621371 becomes "0.62" and then 0.62, and anything below 0.005 miles becomes 0.
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            return Double.parseDouble(decimalFormat.format(miles));
        }

        private boolean isViewLocationMode() {
            // A missing argument reads as 0, so both an intent without coordinates and a latitude
            // of exactly 0 mean pick mode.
            return getArguments().getDouble("latitude") != 0;
        }

        /**
         * Read by the host activity's save item; this can be null before any location is known.
         */
        private Location getLastKnownLocation() {
            return mLastKnownLocation;
        }
    }
}
