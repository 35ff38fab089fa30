package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

/**
 * Full-screen viewer that hosts one ImageGifViewerFragment, which loads a single image with Glide.
 * The base activity's toolbar is hidden.
 */
public class ImageGifViewerActivity extends AbstractActivity {
    private static final String LOG_TAG = ImageGifViewerActivity.class.getName();

    /**
     * Build an intent to open the gif image viewer.
     *
     * @param callingContext Context of calling activity.
     * @param imageUri Uri of the image to show.
     * @return Completed intent.
     */
    public static Intent makeIntent(Context callingContext, Uri imageUri) {
        // The "uriData" key must match the one read back in onCreate. The Uri travels as a
        // Parcelable extra.
        Intent intent = new Intent(callingContext, ImageGifViewerActivity.class);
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
            // on a fresh start avoids stacking a second copy in the container.
            Uri imageUri = getIntent().getParcelableExtra("uriData");

            // Create the image fragment and add it to the activity's container view.
            Fragment imageFragment = ImageGifViewerFragment.newInstance(imageUri);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, imageFragment)
                    .commit();
        }
    }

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
     * Shows one image. The spinner stays up and the container keeps its layout background until
     * Glide delivers the resource.
     */
    public static class ImageGifViewerFragment extends AbstractFragment {
        // region members and view binding
        private Unbinder unbinder;

        @BindView(R.id.image_view)
        ImageView itemImage;

        @BindView(R.id.image_container)
        RelativeLayout imageContainerLayout;

        @BindView(R.id.placeholder_progress)
        ProgressBar progressBar;
        // endregion

        private Uri imageUri;

        /**
         * create new instance of the gif image viewer fragment
         *
         * @param imageUri
         * @return ImageGifViewerFragment
         */
        public static ImageGifViewerFragment newInstance(Uri imageUri) {
            // The Uri goes into the arguments bundle rather than a field so it survives the
            // platform recreating the fragment through its no-argument constructor.
            ImageGifViewerFragment fragment = new ImageGifViewerFragment();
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
         * itself. Views are bound before anything touches them.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // create the root view
            View root = getActivity().getLayoutInflater().inflate(R.layout.image_gif_viewer,
                    container, false);
            // bind view
            unbinder = ButterKnife.bind(this, root);

            // set the progress bar color to the last viewed book color value
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // let Glide load here
            Glide.with(getContext())
                    .load(imageUri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default failure
                            // handling for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Runs only on success. It swaps the spinner for the image and turns
                            // the container black behind it.
                            progressBar.setVisibility(View.GONE);
                            itemImage.setVisibility(View.VISIBLE);
                            imageContainerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_black));
                            // Returning false lets Glide still set the drawable into itemImage.
                            // Returning true would leave that to this listener.
                            return false;
                        }
                    })
                    .into(itemImage);

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // unbind clears the bound views and throws if called twice, so it must pair with
            // exactly one bind in onCreateView.
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // make sure to unbind
            unbinder.unbind();
        }
    }
}
