/*
 * Shows a book's poster: an image chosen by screen orientation, plus optional HTML body text. The
 * activity takes a book id from its intent and sets the toolbar title and colors from stored book
 * data. It then loads the full book data through the inherited getBookAllData; when onGetBookAll
 * answers, it hides the progress bar and adds PosterFragment. The fragment reads the poster record
 * for the same id when its view is created, and reports the start and end of the view to the
 * analytics tracker through showView and hideView.
 */
package com.solvoto.devel.activity.poster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookPosterHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.squareup.picasso.Picasso;

public class PosterActivity extends AbstractActivity {
    private static final String LOG_TAG = PosterActivity.class.getName();

    /**
     * The id travels in the bookId extra, and every reader in this activity falls back to 0 when
     * it is missing.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("bookId", bookId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setupToolbar();

        // On recreation the fragment manager restores PosterFragment, so the book is loaded only
        // while the container holds no fragment; loading again would add a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The progress bar shown here stays visible until onGetBookAll hides it.
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        int bookId = getIntent().getIntExtra("bookId", 0);
        Fragment fragment = PosterFragment.newInstance(bookId);

        // commitAllowingStateLoss does not throw if this callback arrives after the activity has
        // saved its state. The cost is that this add may be missing from that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();

    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        // The title is set only when a stored config exists for the id; otherwise the default
        // title stays.
        BookConfigModel bookConfigModel = dataManager.selectBookConfigById(bookId).getData();
        if (bookConfigModel != null) {
            String titleText = bookConfigModel.getTitle();
            setTitle(titleText);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    public static class PosterFragment extends AbstractFragment implements AnalyticsTrackerNotifier {
        private Unbinder unbinder;

        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollView;
        @BindView(R.id.poster_image)
        ImageView posterImage;
        @BindView(R.id.poster_description)
        WebView descriptionText;

        /**
         * Read from the fragment arguments, which the framework keeps across recreation, so the id
         * survives a rotation.
         */
        private int bookId;

        public static PosterFragment newInstance(int bookId) {
            PosterFragment fragment = new PosterFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflated without attaching, because the container attaches the returned view itself.
            View view = inflater.inflate(R.layout.book_poster_layout, container, false);

            // Binding must come after inflation and before setupView, which uses all three views.
            // Each view creation gets a new unbinder.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            return view;

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");

            unbinder.unbind();
        }

        private void setupView() {
            BookAllModelDataManager dataManager = new BookAllModelDataManager(getActivity());
            BookPosterHashModel bookPosterHashModel = dataManager.selectBookPoster(bookId);

            scrollView.setScrollBarColor(activity.getBookColor());

            int orientation = getResources().getConfiguration().orientation;
            // Portrait resizes the image to the screen width with a height of 0, so Picasso keeps
            // the aspect ratio. For example, a 2000×3000 image on a screen 1080 pixels wide loads
            // at 1080×1620. Landscape loads the landscape image at its own size.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                Picasso.with(getActivity()).load(bookPosterHashModel.getData().getPortraitImage().getUrl()).resize(
                        width, 0).into(posterImage);
            } else {
                Picasso.with(getActivity()).load(bookPosterHashModel.getData().getLandscapeImage().getUrl()).into(posterImage);
            }


            // TextUtils.isEmpty treats null and "" the same way. With body text, the WebView shows
            // it and the image wraps its height; without it, the WebView is gone and the image
            // fills the layout.
            if (!TextUtils.isEmpty(bookPosterHashModel.getData().getBodyHtml())) {
                descriptionText.loadDataWithBaseURL(null, bookPosterHashModel.getData().getBodyHtml(), "text/html", "UTF-8", null);
                descriptionText.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams imageParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                posterImage.setLayoutParams(imageParams);
            } else {
                descriptionText.setVisibility(View.GONE);
                LinearLayout.LayoutParams imageParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                posterImage.setLayoutParams(imageParams);
            }
        }

        /**
         * Reports the start of a poster view for this book to the app's analytics tracker;
         * hideView reports its completion.
         */
        @Override
        public void showView() {
            KnowledgeApp.getInstance().getAnalyticsTracker().posterViewInit(bookId);
        }

        @Override
        public void hideView() {
            KnowledgeApp.getInstance().getAnalyticsTracker().posterViewComplete(bookId);
        }
    }

}
