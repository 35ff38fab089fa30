package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.TouchImagePagerAdapter;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of image Uris. It opens at a given position and is captioned with
 * book and page titles.
 */
public class ImageViewerPagerActivity extends AbstractActivity {
    private static final String LOG_TAG = ImageViewerPagerActivity.class.getName();

    /**
     * Build an intent to open the image pager viewer.
     *
     * @param callingContext Context of calling activity.
     * @return Completed intent.
     */
    public static Intent makeIntent(Context callingContext, ArrayList<Uri> imageUri, int index,
                                    String bookTitle, String pageTitle) {
        // These four keys must match those read in onCreate. The list is read back with
        // getParcelableArrayListExtra.
        Intent intent = new Intent(callingContext, ImageViewerPagerActivity.class);
        intent.putExtra("uriData", imageUri);
        intent.putExtra("viewIndex", index);
        intent.putExtra("appTitle", bookTitle);
        intent.putExtra("pageTitle", pageTitle);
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

        // if bundle is empty then add fragment
        if (savedInstanceState == null) {
            // get the extras
            ArrayList<Uri> imageUri = getIntent().getParcelableArrayListExtra("uriData");
            // A missing "viewIndex" extra falls back to the first image.
            int index = getIntent().getIntExtra("viewIndex", 0);
            String bookTitle = getIntent().getStringExtra("appTitle");
            String pageTitle = getIntent().getStringExtra("pageTitle");

            // Create the pager fragment and add it to the activity's container view.
            Fragment pagerFragment = ImageViewerPagerFragment.newInstance(imageUri, index,
                    bookTitle, pageTitle);
            // On recreation the fragment manager restores the earlier fragment itself, so it is
            // added only on a fresh start.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, pagerFragment)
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
     * Holds the pager and the two caption lines. All values come from the arguments bundle so they
     * survive recreation.
     */
    public static class ImageViewerPagerFragment extends AbstractFragment {
        // region members and view binding
        private Unbinder unbinder;

        @BindView(R.id.image_view_pager)
        ViewPager pager;

        @BindView(R.id.book_name)
        TextView bookNameText;

        @BindView(R.id.page_name)
        TextView pageNameText;
        // endregion

        private ArrayList<Uri> uris;
        private int index;
        private String appTitle;
        private String pageTitle;

        /**
         * create new instance of the image viewer pager fragment
         *
         * @param uris
         * @return ImageViewerPagerFragment
         */
        public static ImageViewerPagerFragment newInstance(ArrayList<Uri> uris, int index,
                                                       String appTitle, String pageTitle) {
            // Arguments rather than fields, because the platform recreates fragments through the
            // no-argument constructor.
            ImageViewerPagerFragment fragment = new ImageViewerPagerFragment();
            // add our data to the bundle
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList("uriData", uris);
            arguments.putInt("viewIndex", index);
            arguments.putString("appTitle", appTitle);
            arguments.putString("pageTitle", pageTitle);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // get values from arguments prior to creating the view
            uris = getArguments().getParcelableArrayList("uriData");
            index = getArguments().getInt("viewIndex");
            appTitle = getArguments().getString("appTitle");
            pageTitle = getArguments().getString("pageTitle");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // create the root view
            View root = getActivity().getLayoutInflater().inflate(R.layout.image_viewer_pager,
                    container, false);
            // bind view
            unbinder = ButterKnife.bind(this, root);

            // set pager
            TouchImagePagerAdapter pagerAdapter = new TouchImagePagerAdapter(getActivity(), uris);
            // setCurrentItem has no effect while the pager has no adapter, so the adapter must be
            // set first.
            pager.setAdapter(pagerAdapter);
            // ViewPager clamps the index. One past the end lands on the last image, and a negative
            // one lands on the first.
            pager.setCurrentItem(index);
            bookNameText.setText(appTitle);
            pageNameText.setText(pageTitle);

            return root;
        }

        @Override
        public void onDestroyView() {
            // unbind throws if called twice, so it must pair with exactly one bind in
            // onCreateView.
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // make sure to unbind
            unbinder.unbind();
        }
    }
}
