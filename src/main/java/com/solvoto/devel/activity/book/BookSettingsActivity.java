/*
 * Hosts a settings screen for the last viewed book, tinted in that book's colour, with a single
 * fragment added on first creation. The fragment loads the book config and the per-user book state
 * from local data managers. It shows a location-sharing switch only when the config carries a
 * location request config. Switching it on opens LocationPermissionActivity, and onActivityResult
 * then updates the switch and the server setting and may start or stop LocationService. Tapping
 * the home row loads the book's rounded icon and broadcasts a request to pin a home-screen
 * shortcut.
 */
package com.solvoto.devel.activity.book;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.launcher.LauncherActivity;
import com.solvoto.devel.activity.permission.LocationPermissionActivity;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.communication.library.PutPerUserBookInformation;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.user.BookUserStateModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.model.user.LocationApprovalTypeEnum;
import com.solvoto.devel.model.user.LocationSharingRequestReasonModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.LocationService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class BookSettingsActivity extends AbstractActivity {
    private static final String LOG_TAG = BookSettingsActivity.class.getName();

    public static Intent makeIntent(Context from) {
        Intent intent = new Intent(from, BookSettingsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // After recreation the fragment manager restores the existing fragment, and replacing it
        // again would discard the restored instance.
        if (savedInstanceState == null) {

            BookTopicSettingsFragment fragment = BookTopicSettingsFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();

        }

    }

    private void setupToolbar() {

        showBackButton();
        setTitle(R.string.title_settings_title);

        // Colours follow the last viewed book, the same id the fragment uses to load its config
        // and user state.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());

    }

    public static class BookTopicSettingsFragment extends AbstractFragment {

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;
        @BindView(R.id.share_location_layout)
        LinearLayout shareLocationLayout;
        @BindView(R.id.location_switch)
        SwitchCompat locationSwitch;
        @BindView(R.id.home_arrow)
        ImageView homeArrowImage;

        /**
         * These stay null when nothing is stored for the book; setupView and homeListener test for
         * that before use.
         */
        private BookConfigModel bookConfigModel;
        private BookUserStateModel bookUserStateModel;
        /**
         * Set by the touch listener and cleared after a change is handled, so only changes that
         * follow a touch reach the permission and update logic.
         */
        private boolean locationSwitchTouched;
        /**
         * The two request codes let onActivityResult tell the permission screen's result apart
         * from a return from the system location settings.
         */
        private final int RC_PERMISSION = 10;
        private final int RC_LOCATION_SETTINGS = 11;
        private Unbinder unbinder;
        // Picasso keeps only a weak reference to its target, so the fragment holds it.
        private Target shortcutIconTarget;

        public static BookTopicSettingsFragment newInstance() {
            return new BookTopicSettingsFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(getActivity());
            // Both lookups use the last viewed book id, and either can return null.
            BookConfigHashModel bookConfigHashModel = bookAllModelDataManager.selectBookConfigById(KnowledgeApp.getInstance().getLastViewedBookId());

            PerUserBookInformationDataManager userBookInfoDataManager = new PerUserBookInformationDataManager(getActivity());
            BookUserStateResponseHashModel bookUserStateHashModel = userBookInfoDataManager.selectPerUserBookState(KnowledgeApp.getInstance().getLastViewedBookId());

            if (bookConfigHashModel != null) {
                bookConfigModel = bookConfigHashModel.getData();
            }

            if (bookUserStateHashModel != null) {
                bookUserStateModel = bookUserStateHashModel.getData();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            // Inflated with attachToRoot false, because the fragment manager adds the returned
            // view to the container itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.title_settings_layout, container, false);

            // The unbinder is kept so onDestroyView can release the bound views.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Example: the permission screen returns OK with location services on, so the switch
            // turns on, the server gets true and LocationService starts. If it returns OK with
            // services off, the system settings open instead and their return lands in the next
            // branch.
            if (resultCode == Activity.RESULT_OK && requestCode == RC_PERMISSION) {
                if (AppUtils.isLocationServicesEnabled(getActivity())) {
                    updateLocationSwitch(true);
                    updateLocation(true);
                    getActivity().startService(LocationService.makeIntent(getActivity()));
                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, RC_LOCATION_SETTINGS);
                }
            } else if (requestCode == RC_LOCATION_SETTINGS) {
                if (AppUtils.isLocationServicesEnabled(getActivity())) {
                    updateLocationSwitch(true);
                    updateLocation(true);
                    getActivity().startService(LocationService.makeIntent(getActivity()));
                } else {
                    updateLocationSwitch(false);
                    updateLocation(false);
                }
            } else {
                updateLocationSwitch(false);
                updateLocation(false);
                getActivity().stopService(LocationService.makeIntent(getActivity()));
            }
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the bound views after the view hierarchy is gone; unbinding twice would
            // throw.
            unbinder.unbind();
        }

        @OnClick(R.id.home_layout)
        public void homeListener() {

            // Without a config or an icon URL, tapping the row does nothing.
            if (bookConfigModel != null && bookConfigModel.getRoundedIconUrl() != null) {

                Picasso.with(getActivity()).load(bookConfigModel.getRoundedIconUrl()).into(shortcutIconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The shortcut reopens LauncherActivity for this book, with ACTION_MAIN so
                        // the launcher accepts it as a shortcut target.
                        Intent shortcutIntent = LauncherActivity.makeIntent(getActivity(), KnowledgeApp.getInstance().getLastViewedBookId());
                        shortcutIntent.setAction(Intent.ACTION_MAIN);
                        Intent intent = new Intent();
                        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookConfigModel.getTitle());

                        // Scaled to 128 by 128 with filtering, whatever the downloaded size.
                        Bitmap resizedIcon = Bitmap.createScaledBitmap(bitmap, 128, 128, true);

                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, resizedIcon);
                        // Asks the install-shortcut broadcast not to add a second shortcut for the
                        // same intent.
                        intent.putExtra("duplicate", false);
                        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        getActivity().getApplicationContext().sendBroadcast(intent);

                        Toast.makeText(getContext(), R.string.title_settings_home_pinned_message, Toast.LENGTH_LONG).show();

                    }

                    // A failed download gives no feedback and installs no shortcut.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                });
            }


        }

        private void setupView() {

            scrollView.setScrollBarColor(activity.getBookColor());

            homeArrowImage.setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            if (bookConfigModel != null && bookConfigModel.getUserLocationRequestConfig() != null) {
                shareLocationLayout.setVisibility(View.VISIBLE);

                // Returning false lets the touch reach the switch so it still toggles normally.
                locationSwitch.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        locationSwitchTouched = true;
                        return false;
                    }
                });
                locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // only react to changes made by the user, not programmatic ones
                        if (locationSwitchTouched) {
                            if (isChecked) {
                                // The switch result comes back through onActivityResult under
                                // RC_PERMISSION.
                                checkLocationPermission(getActivity(), 99);
                            } else {
                                // Turning off needs no permission, so the server update and
                                // service stop happen right away.
                                updateLocationSwitch(false);
                                updateLocation(false);
                                getActivity().stopService(LocationService.makeIntent(getActivity()));
                            }

                            locationSwitchTouched = false;

                        }
                    }
                });

                // The switch starts on only if the config requests location, a user state exists
                // and its Android approval equals APPROVED's id; otherwise it starts off.
                if (bookConfigModel.getUserLocationRequestConfig().isUserLocationRequested() && bookUserStateModel != null
                        && bookUserStateModel.getUserLocationSharingStatus().getUserLocationApprovalAndroid()
                        == LocationApprovalTypeEnum.APPROVED.getId()) {

                    updateLocationSwitch(true);

                } else {
                    updateLocationSwitch(false);
                }

            } else {
                shareLocationLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Recolours the track and thumb before setting the checked state. Calls made outside a
         * user touch leave locationSwitchTouched false, so the change listener ignores them.
         */
        private void updateLocationSwitch(boolean checked) {

            if (checked) {
                locationSwitch.getTrackDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                locationSwitch.getThumbDrawable().setColorFilter(activity.getBookColorDarkTint(), PorterDuff.Mode.SRC_IN);
                locationSwitch.setChecked(true);
            } else {

                locationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
                locationSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);

                locationSwitch.setChecked(false);

            }
        }

        /**
         * Sends the sharing choice for the current user and last viewed book. Success is ignored,
         * an error shows a dialog only while the fragment is attached, and a deprecated endpoint
         * runs the client check.
         */
        private void updateLocation(boolean isLocationEnabled) {
            PutPerUserBookInformation request = new PutPerUserBookInformation();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setBookId(KnowledgeApp.getInstance().getLastViewedBookId());
            request.setEnableLocationTracking(isLocationEnabled);

            V3LibraryService.getInstance(getContext()).putPerUserBookInformation(request, new V3LibraryService.PutUserBookInformationListener() {
                @Override
                public void onSucceeded(BookUserStateResponseHashModel response) {

                }

                @Override
                public void onError(final APIError apiError) {
                    // Attachment is checked again inside the runnable, because the fragment may
                    // detach before the posted work runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(apiError);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * requestType is passed through unchanged to LocationPermissionActivity.
         */
        private void checkLocationPermission(Activity context, int requestType) {

            ArrayList<String> permissions = new ArrayList<>();

            // Only permissions not yet granted go into the list, so with fine location already
            // granted the screen opens with an empty list.
            addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);

            Intent intent = LocationPermissionActivity.makeIntent(context, permissions, buildPermissionMessageString(), requestType);
            startActivityForResult(intent, RC_PERMISSION);

        }

        private void addPermission(List<String> permissions, String permission) {

            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        /**
         * Builds HTML-style text: the base location message, then, if there are reasons, a heading
         * and one line per reason. Example: with two reasons where one has an empty downside, only
         * one reason line is added. Each downside is lower-cased before formatting.
         */
        private String buildPermissionMessageString() {

            StringBuilder sb = new StringBuilder();

            sb = sb.append(getString(R.string.permissions_message_location));

            // Reached only from the switch, which setupView shows only when this config is
            // non-null.
            List<LocationSharingRequestReasonModel> reasons = bookConfigModel.getUserLocationRequestConfig().getUserLocationRequestReasons();

            if (reasons != null && reasons.size() > 0) {

                sb = sb.append("<br /><br />");
                sb = sb.append(getString(R.string.permissions_message_location_reasons) + "<br /><br />");

                for (LocationSharingRequestReasonModel reason : reasons) {
                    if (!TextUtils.isEmpty(reason.getUserLocationSharingReasonModel().getViewerText()) &&
                            !TextUtils.isEmpty(reason.getUserLocationSharingReasonModel().getViewerDownside())) {

                        // Each reason line starts with a marker written as HTML character
                        // references, followed by the formatted reason and two breaks.
                        sb = sb.append("&#8226&#032;");
                        sb = sb.append(getString(R.string.permissions_message_location_reason, reason.getUserLocationSharingReasonModel().getViewerText(),
                                reason.getUserLocationSharingReasonModel().getViewerDownside().toLowerCase()) + "<br /><br />");
                    }
                }
            }

            return sb.toString();

        }

    }

}
