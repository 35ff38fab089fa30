/*
 * Shows a sequence of tutorial pages in a paged dialog, one child fragment per tutorial, with Next
 * and Dismiss buttons, and plays or pauses a page's video as pages change. The outer fragment
 * reads the tutorial list and book id from its arguments, builds the pager adapter in setupView,
 * and routes every page selection through pageChangeListener. That listener toggles video on the
 * old and new pages, fires a one-time view analytics event per page and tells the listener about
 * feature pages. currentPagerPosition is the shared state: -1 until the first selection, then the
 * last selected page, saved across recreation. Each page fragment lays out text plus an optional
 * video or image and reports playback segments to analytics through the media event callbacks.
 */
package com.solvoto.devel.dialog;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.model.site.TutorialModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.CustomViewPager;
import com.solvoto.devel.widgets.MediaPlayerViewEventsListener;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;
import com.solvoto.devel.widgets.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TutorialFeatureDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = TutorialFeatureDialogFragment.class.getSimpleName();

    private Unbinder unbinder;

    @BindView(R.id.container) CustomViewPager tutorialsPager;
    @BindView(R.id.dismiss) TextView dismiss;
    @BindView(R.id.next) TextView next;

    /**
     * -1 means no page has been selected yet; getCurrentFragment and the delayed replay in
     * setupView then fall back to the pager's current item.
     */
    private int currentPagerPosition = -1;

    private int bookId;

    private TutorialViewPagerAdapter adapter;

    private TutorialListModel tutorials;

    private TutorialFeatureVisibleListener listener;

    /**
     * The arguments travel in the bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static TutorialFeatureDialogFragment newInstance(TutorialListModel tutorials, int bookId) {
        TutorialFeatureDialogFragment fragment = new TutorialFeatureDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("tutorials", tutorials);
        args.putInt("bookId", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the host activity to portrait while the dialog exists; onDestroyView switches it
        // back to sensor orientation, so the two calls must stay paired.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bookId = getArguments().getInt("bookId");
        tutorials = getArguments().getParcelable("tutorials");

        // Restores the selected page so the delayed replay in setupView reselects it instead of
        // the pager's default item.
        if (savedInstanceState != null) {
            currentPagerPosition = savedInstanceState.getInt("currentPosition");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_container_layout, container, false);
        // Binding must come before setupView, which uses the bound pager and buttons; the Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        setupView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the portrait lock from onCreate. unbind runs after super, and once it has run the
        // bound view fields are null.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // From here on, page changes stop reaching pageChangeListener until onResume or setupView
        // adds it again.
        tutorialsPager.clearOnPageChangeListeners();
        super.onSaveInstanceState(outState);
        // Read back in onCreate; it holds -1 if no page was selected before saving.
        outState.putInt("currentPosition", currentPagerPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps the listener from being registered twice, since setupView already
        // adds it when the view is created just before this resume.
        tutorialsPager.removeOnPageChangeListener(pageChangeListener);
        tutorialsPager.addOnPageChangeListener(pageChangeListener);
    }

    protected void setupView() {
        // Theme color of this book, applied to the Next button text below.
        int lightColor = ColorHelper.getColor(getActivity(), bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        // With a single tutorial there is no next page, so the button starts with the finish text
        // and Dismiss is hidden.
        if (tutorials.getTutorials().size() == 1) {
            next.setText(R.string.tutorials_finish_text);
            dismiss.setVisibility(View.GONE);
        }

        // Created once per dialog instance and reused when the view is rebuilt; the child fragment
        // manager nests the page fragments under this dialog.
        if (adapter == null) {
            adapter = new TutorialViewPagerAdapter(getChildFragmentManager(), tutorials);
        }

        //if you need to set up multiple Tutorial pages for each Dialog, set up a list of model
        //objects that contain the text/videos/images etc. and pass them into the Fragments below
        //to be created.
        if (tutorialsPager.getAdapter() == null) {
            tutorialsPager.setAdapter(adapter);
        }
        tutorialsPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report its initial page through onPageSelected, so the selection is
        // replayed here once after 500 ms. The null check skips it if this dialog's view was
        // unbound in the meantime.
        tutorialsPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tutorialsPager != null) {
                    pageChangeListener.onPageSelected(currentPagerPosition == -1 ? tutorialsPager.getCurrentItem() : currentPagerPosition);
                }
            }
        }, 500);

        next.setTextColor(lightColor);
        // Together with the key listener below, touches outside and the Back key do not close the
        // dialog; the Next and Dismiss buttons reach onDismiss instead.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //prevent dialog from being dismissed via the back button
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes Back; every other key returns false and gets default
                    // handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(TutorialFeatureVisibleListener listener) {
        this.listener = listener;
    }

    /**
     * Registered from setupView and onResume and also called directly by the delayed replay; only
     * onPageSelected does any work.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.i(DIALOG_TAG, "onPageSelected");
            // True only when the selection moves to a different page, so replaying the restored
            // position does not resend the page's view events.
            boolean sendTutorialEvent = false;
            if (currentPagerPosition != position) {
                sendTutorialEvent = true;
            }

            // Fetched before currentPagerPosition changes, so this is the page being left. Its
            // playback is toggled only if a page was selected before and the selection differs.
            // Example: moving from page 0 to 1 pauses page 0's video if handleVideoViewEvent had
            // started it.
            SinglePageTutoralFragment currentlyDisplayedFragment = (SinglePageTutoralFragment)getCurrentFragment();
            if (currentlyDisplayedFragment != null && currentPagerPosition != -1 && currentPagerPosition != position) {
                currentlyDisplayedFragment.handleVideoViewEvent();
            }

            currentPagerPosition = position;
            // Now the page just selected. handleVideoViewEvent runs on it even when the position
            // is unchanged, starting its video if this fragment has not started it and pausing it
            // otherwise.
            SinglePageTutoralFragment nextFragment = (SinglePageTutoralFragment)getCurrentFragment();
            if (sendTutorialEvent) {
                // The page fragment also guards against sending its view events twice.
                nextFragment.sendTutorialViewEvent();
            }
            nextFragment.handleVideoViewEvent();

            // Only tutorials whose entity type equals BOOK_FEATURE, ignoring case, are reported,
            // by their feature type id; position indexes the tutorial list, so it must be inside
            // its size.
            if (listener != null && tutorials.getTutorials().get(currentPagerPosition).getEntityTypeId().equalsIgnoreCase("BOOK_FEATURE")) {
                listener.tutorialFeatureVisible(tutorials.getTutorials().get(currentPagerPosition).getFeatureTypeId());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @OnClick(R.id.next)
    public void onNext() {
        // When the page about to be shown is the last one, the button switches to the finish text
        // and Dismiss is hidden. Example with 3 pages: on page 1, 1 + 1 == 2, so the text changes
        // before moving to page 2.
        if (currentPagerPosition + 1 == tutorialsPager.getAdapter().getCount() - 1) {
            next.setText(R.string.tutorials_finish_text);
            dismiss.setVisibility(View.GONE);
        }

        // If no page has been selected yet (-1), this moves to page 0. On the last page, the
        // visible finish text is what triggers closing, so it must have been set here or in
        // setupView.
        if (currentPagerPosition < tutorialsPager.getAdapter().getCount() - 1) {
            tutorialsPager.setCurrentItem(currentPagerPosition + 1);
        }
        else if (getResources().getString(R.string.tutorials_finish_text).equalsIgnoreCase(next.getText().toString())) {
            onDismiss();
        }
    }

    @OnClick(R.id.dismiss)
    public void onDismiss() {
        // Dismisses first, then notifies the listener; both the Dismiss button and Next on the
        // last page end here, so tutorialCompleted fires in either case.
        dismiss();
        if (listener != null) {
            listener.tutorialCompleted();
        }
    }

    /**
     * Returns the adapter's fragment for the position, which is the one the pager has attached
     * once that page has been instantiated.
     */
    private Fragment getCurrentFragment() {
        // Same -1 fallback as the delayed replay in setupView.
        int position = currentPagerPosition == -1 ? tutorialsPager.getCurrentItem() : currentPagerPosition;
        // Before its page has been instantiated, this is the constructor-built fragment, which has
        // no view, so handleVideoViewEvent on it finds sbVideoPreview null and does nothing.
        Fragment fragment = adapter.getItem(position);
        return fragment;
    }

    /**
     * Host callbacks: tutorialCompleted after a button closes the dialog, and
     * tutorialFeatureVisible when a BOOK_FEATURE page is selected.
     */
    public interface TutorialFeatureVisibleListener {
        void tutorialCompleted();
        void tutorialFeatureVisible(int featureTypeId);
    }

    /**
     * Non-static so the constructor can read the outer bookId; it holds one page fragment per
     * tutorial, in list order.
     */
    private class TutorialViewPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        private final TutorialListModel tutorials;

        TutorialViewPagerAdapter(FragmentManager fm, TutorialListModel tutorials) {
            super(fm);
            this.tutorials = tutorials;
            fragments = new ArrayList<>();
            int viewIndex = 0;
            // viewIndex is each tutorial's position in the list and is passed to its page
            // fragment.
            for (TutorialModel tutorial : tutorials.getTutorials()) {
                SinglePageTutoralFragment fragment = SinglePageTutoralFragment.newInstance(tutorial, viewIndex, bookId);
                fragments.add(fragment);
                viewIndex++;
            }
        }

        private int mCurrentPosition = -1;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CustomViewPager pager = (CustomViewPager) container;
            // FragmentPagerAdapter reattaches a fragment already in the fragment manager under
            // this page's tag, or calls getItem to add a new one. Storing the result keeps
            // fragments pointing at the attached instance, which after recreation is the restored
            // fragment, not the one built in the constructor.
            Object item = super.instantiateItem(container, position);
            fragments.set(position, (Fragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragment == null) {
                // Returns the stored entry for the position; an index outside 0 to count-1 throws
                // from the list.
                fragment = fragments.get(position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the tutorial list, matching the number of fragments built in
            // the constructor.
            return tutorials.getTutorials().size();
        }
    }

    /**
     * One tutorial page: a header, body text and an optional video or image attachment. Video
     * playback segments are reported to analytics through the MediaPlayerViewEventsListener
     * callbacks.
     */
    public static class SinglePageTutoralFragment extends Fragment implements MediaPlayerViewEventsListener {
        public static final String DIALOG_TAG = SinglePageTutoralFragment.class.getSimpleName();

        private Unbinder unbinder;

        private int bookId;
        private TutorialModel tutorial;
        /**
         * Set once the view event pair has been sent; it is saved and restored so a recreated page
         * does not send it again.
         */
        private boolean sentTutorialViewEvent = false;

        @BindView(R.id.text) TextView text;
        @BindView(R.id.text_header) TextView textHeader;
        @BindView(R.id.scroll_view) CustomNestedScrollBarView scrollView;
        @BindView(R.id.pr_video_view_sb) SeekBarEventVideoView sbVideoPreview;
        @BindView(R.id.play_video_controller) SeekBarEventMediaController sbMediaController;
        @BindView(R.id.video_layout) RelativeLayout videoLayout;
        @BindView(R.id.pr_image_view) TouchImageView imageView;
        @BindView(R.id.image_layout) RelativeLayout imageLayout;
        @BindView(R.id.transcoding_message) TextView transcodingMessageText;

        /**
         * Changed only by handleVideoViewEvent, so playback started or paused from the controller
         * is not reflected here.
         */
        private boolean videoPlaybackStarted = false;
        /**
         * Last known playback position in milliseconds, or -1; onPrepared seeks to it, and it
         * survives recreation through the saved state.
         */
        private int mediaPlayerPosition = -1;
        private boolean initialized = false;
        private int viewIndex = -1;
        /**
         * Attachment id reported with the video analytics; -1 when the page has no completed
         * video.
         */
        private int mediaId;

        public static SinglePageTutoralFragment newInstance(TutorialModel tutorial, int viewIndex, int bookId) {
            SinglePageTutoralFragment fragment = new SinglePageTutoralFragment();
            Bundle args = new Bundle();
            args.putParcelable("tutorial", tutorial);
            args.putInt("viewIndex", viewIndex);
            args.putInt("bookId", bookId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // All three values come from newInstance's arguments, so they are available again
            // after the fragment is recreated.
            tutorial = getArguments().getParcelable("tutorial");
            viewIndex = getArguments().getInt("viewIndex");
            bookId = getArguments().getInt("bookId");

            if (savedInstanceState != null) {
                sentTutorialViewEvent = savedInstanceState.getBoolean("sentEvent");
                // Lets the prepared listener seek back to where playback was saved.
                mediaPlayerPosition = savedInstanceState.getInt("mediaTimeValue");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tutorial_single_page_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            // setupView needs the bound views, so it must run after bind.
            setupView();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("sentEvent", sentTutorialViewEvent);
            outState.putInt("mediaTimeValue", mediaPlayerPosition);
        }

        /**
         * Sends the view-init and view-complete events together, at most once per fragment state,
         * and only when a tutorial is present.
         */
        private void sendTutorialViewEvent() {
            if (!sentTutorialViewEvent && tutorial != null) {
                KnowledgeApp.getInstance().getAnalyticsTracker().tutorialViewInit(KnowledgeApp.getInstance().getLastViewedBookId(), tutorial.getId());
                KnowledgeApp.getInstance().getAnalyticsTracker().tutorialViewComplete(KnowledgeApp.getInstance().getLastViewedBookId(), tutorial.getId());
                sentTutorialViewEvent = true;
            }
        }

        /**
         * Toggles playback once the video view reports a playback state. The first call after
         * setup starts the video, the next pauses it, and so on. Example: selecting a video page
         * starts it, leaving it pauses it, and returning starts it again. Does nothing while the
         * view is unbound.
         */
        private void handleVideoViewEvent() {
            if (sbVideoPreview != null) {
                if (sbVideoPreview.isInPlaybackState()) {
                    sbMediaController.show();
                    if (!videoPlaybackStarted) {
                        sbVideoPreview.start();
                        videoPlaybackStarted = true;
                    } else {
                        sbVideoPreview.pause();
                        videoPlaybackStarted = false;
                    }
                }
            }
        }

        private void setupView() {
            int lightColor = ColorHelper.getColor(getActivity(), bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
            scrollView.setScrollBarColor(lightColor);

            // Every attachment view is hidden first, so only the branch that matches the
            // attachment makes a layout visible.
            mediaId = -1;
            imageLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            sbVideoPreview.setVisibility(View.GONE);
            sbMediaController.setVisibility(View.GONE);
            transcodingMessageText.setVisibility(View.GONE);

            textHeader.setText(tutorial.getTextHeader());
            text.setText(tutorial.getText());

            // Video is shown only once transcoding is COMPLETE; PENDING shows the transcoding
            // message instead, and any other state leaves only the text.
            if (tutorial.getAttachment() != null && tutorial.getAttachment().getType() == AttachmentTypeEnum.VIDEO) {
                if (tutorial.getAttachment().getTranscodingState().equals(TranscodingStateEnum.COMPLETE)) {
                    mediaId = tutorial.getAttachment().getId();

                    videoLayout.setVisibility(View.VISIBLE);
                    sbVideoPreview.setVisibility(View.VISIBLE);
                    sbMediaController.setVisibility(View.VISIBLE);
                    sbVideoPreview.setVideo(AppHelper.getHighestResolutionVideoFromAttachment(tutorial.getAttachment()));
                    String videoUri = AppHelper.getVideoURI(tutorial.getAttachment());
                    sbVideoPreview.setVideo(Uri.parse(videoUri).toString());
                    sbVideoPreview.setMediaController(sbMediaController);

                    // Play, pause, seek and completion events from the video view reach the
                    // callbacks below.
                    sbVideoPreview.setEventsListener(this);

                    sbVideoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            int videoWidth = mp.getVideoWidth();
                            int videoHeight = mp.getVideoHeight();
                            // The height is scaled to keep the video's aspect ratio at the
                            // container's width. Example: a 1280x720 video in a 1080 px container
                            // gives a proportion of about 1.778 and a height of 607 px.
                            float videoProportion = (float) videoWidth / (float) videoHeight;
                            int containerWidth = videoLayout.getWidth();
                            ViewGroup.LayoutParams lp = sbVideoPreview.getLayoutParams();

                            lp.width = containerWidth;
                            lp.height = (int) ((float) containerWidth / videoProportion);

                            sbVideoPreview.setLayoutParams(lp);
                            // The controller gets the same layout params, so it matches the
                            // video's size.
                            sbMediaController.setLayoutParams(lp);

                            // -1 means no saved position; otherwise playback resumes from the
                            // saved point.
                            if (-1 != mediaPlayerPosition) {
                                mp.seekTo(mediaPlayerPosition);
                            }
                        }
                    });
                } else if (tutorial.getAttachment().getTranscodingState().equals(TranscodingStateEnum.PENDING)) {
                    transcodingMessageText.setVisibility(View.VISIBLE);
                }
            } else if (tutorial.getAttachment() != null && tutorial.getAttachment().getType() == AttachmentTypeEnum.IMAGE) {
                imageLayout.setVisibility(View.VISIBLE);
                String mediaPath = tutorial.getAttachment().getUrl();
                // URLs starting with file go straight to Picasso. Other paths are first decoded as
                // local files and fall back to Picasso when decoding returns null, as it does for
                // a remote URL.
                if (mediaPath.startsWith("file")) {
                    Picasso.with(getActivity()).load(mediaPath).into(imageView);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    if (bitmap == null) {
                        Picasso.with(getActivity()).load(mediaPath).into(imageView);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

            initialized = true;
        }

        /**
         * Opens a watched segment at the given position.
         */
        private void initializeAnalyticsEvent(int position) {
            KnowledgeApp.getInstance().getAnalyticsTracker().tutorialVideoViewEventInit(KnowledgeApp.getInstance().getLastViewedBookId(),
                    mediaId, position);
        }

        private void completeAnalyticsEvent(int position) {
            // Closes a segment and remembers its end, which onSaveInstanceState saves and
            // onPrepared later seeks to.
            mediaPlayerPosition = position;
            KnowledgeApp.getInstance().getAnalyticsTracker().tutorialVideoViewEventComplete(KnowledgeApp.getInstance().getLastViewedBookId(),
                    mediaId, position);
        }

        @Override
        public void onPaused(MediaPlayer mediaPlayer) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer PAUSED (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");
            // Pausing closes the current segment.
            completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onPlaying(MediaPlayer mediaPlayer) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer PLAYING (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");
            // Starting playback opens a new segment.
            initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onFastForwardStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer FF_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            // Seeking during playback closes the segment here, and the matching stop callback
            // opens a new one at the new position; while paused, neither callback sends anything.
            if (isPlaying) {
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastForwardStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer FF_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer FR_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            // Same pairing as fast forward: close here, reopen in onFastReverseStop.
            if (isPlaying) {
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer FR_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer SCRUB_START (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            // Same pairing as fast forward: close here, reopen in onScrubStop.
            if (isPlaying) {
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(DIALOG_TAG, "MediaPlayer SCRUB_STOP (" + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // The segment ends at the full duration, which also becomes the saved position, so a
            // later prepare seeks to the end.
            completeAnalyticsEvent(mediaPlayer.getDuration());
        }
    }
}
