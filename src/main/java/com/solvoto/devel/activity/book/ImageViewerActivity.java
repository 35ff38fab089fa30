package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Full-screen viewer hosting one ImageViewerFragment, which loads a single image with Picasso into
 * a TouchImageView.
 */
public class ImageViewerActivity extends AbstractActivity {
    private static final String LOG_TAG = ImageViewerActivity.class.getName();

    /**
     * Build an intent to open the image viewer.
     *
     * @param callingContext Context of calling activity.
     * @param imageUri Uri of the image to show.
     * @return Completed intent.
     */
    public static Intent makeIntent(Context callingContext, Uri imageUri) {
        // The "uriData" key must match the one read back in onCreate. The Uri travels as a
        // Parcelable extra.
        Intent intent = new Intent(callingContext, ImageViewerActivity.class);
        intent.putExtra("uriData", imageUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class runs its
        // own setup.
        lockOrientation = false;
        super.onCreate(savedInstanceState);
        LogUtils.d(getClass().getName(), "onCreate called");

        // hide the toolbar provided by the abstract activity
        if (getToolbar() != null) {
            getToolbar().setVisibility(View.GONE);
        }
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());

        // if bundle is empty then add fragment
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the earlier fragment itself. Adding only
            // on a fresh start avoids a duplicate in the container.
            Uri imageUri = getIntent().getParcelableExtra("uriData");

            // Create the image fragment and add it to the activity's container view.
            Fragment imageFragment = ImageViewerFragment.newInstance(imageUri);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, imageFragment)
                    .commit();
        }
    }

    /**
     * set content view for image viewer
     */
    @Override
    protected void setView() {
        // hide the title bar and go fullscreen before the content view is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called last because requestWindowFeature above must run before any content view exists,
        // or the platform throws.
        super.setView();
    }

    /**
     * Shows one zoomable image. The image view stays hidden and the spinner shown until Picasso
     * reports success.
     */
    public static class ImageViewerFragment extends AbstractFragment {
        // region members and view binding
        private Unbinder unbinder;

        @BindView(R.id.image_view)
        TouchImageView itemImage;

        @BindView(R.id.image_container)
        RelativeLayout imageContainerLayout;

        @BindView(R.id.placeholder_progress)
        ProgressBar progressBar;
        // endregion

        private Uri imageUri;

        /**
         * create new instance of the image viewer fragment
         *
         * @param imageUri
         * @return ImageViewerFragment
         */
        public static ImageViewerFragment newInstance(Uri imageUri) {
            // Arguments rather than fields, so the Uri survives the platform recreating the
            // fragment through its no-argument constructor.
            ImageViewerFragment fragment = new ImageViewerFragment();
            // add our data to the bundle
            Bundle arguments = new Bundle();
            arguments.putParcelable("uriData", imageUri);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // get values from arguments prior to creating the view
            imageUri = getArguments().getParcelable("uriData");
        }

        /**
         * Inflated with attachToRoot false because the fragment manager attaches the returned view
         * itself.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // create the root view
            View root = getActivity().getLayoutInflater().inflate(R.layout.image_viewer,
                    container, false);
            // bind view
            unbinder = ButterKnife.bind(this, root);

            // set the progress bar color to the last viewed book color value
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // set view
            itemImage.setVisibility(View.GONE);

            // Height 0 in resize makes Picasso keep the aspect ratio at the screen's pixel width.
            // For example, a 2000x1500 image on a 1080-pixel-wide screen decodes to 1080x810.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int windowWidthInPx = displayMetrics.widthPixels;

            Picasso.with(getActivity())
                    .load(imageUri)
                    .resize(windowWidthInPx, 0)
                    .into(itemImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The callback can arrive after the fragment is removed, when
                            // getContext() may return null. The check skips the view updates in
                            // that case.
                            if (isAdded() && !isDetached()) {
                                progressBar.setVisibility(View.GONE);
                                itemImage.setVisibility(View.VISIBLE);
                                imageContainerLayout.setBackgroundColor(ContextCompat
                                        .getColor(getContext(), R.color.color_black));
                            }
                        }

                        // Failure leaves the views as set above: spinner shown, image hidden.
                        @Override
                        public void onError() {
                        }
                    });
            return root;
        }

        @Override
        public void onDestroyView() {
            // unbind throws if called twice, so it must pair with exactly one bind in
            // onCreateView.
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            Picasso.with(getActivity()).cancelRequest(itemImage);
            // make sure to unbind
            unbinder.unbind();
        }
    }
}
