/*
 * Shows one book's live stream page. The activity titles and colors the toolbar from the stored
 * book config and, if that config is not in the database, fetches the book's full data before
 * adding a LiveStreamFragment for the book id. The fragment renders the stored stream title and
 * HTML description. While it is the active view and resumed, it listens on the EventBus for socket
 * commands. A broadcast for this book that names a new stream shows a loading dialog, then opens
 * the stream viewer for a result three seconds later.
 */
package com.solvoto.devel.activity.liveStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.LiveStreamConfigHashModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import info.hoang8f.widget.FButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveStreamActivity extends AbstractActivity {

    private static final String LOG_TAG = LiveStreamActivity.class.getName();

    /**
     * The "bookId" extra is read again by onCreate, setupToolbar and setupFragment; when it is
     * missing, each gets 0.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, LiveStreamActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // Only while the container is empty. After recreation the FragmentManager restores the
        // fragment, and adding another would stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            if (!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                getBookAllData(bookId);
            } else {
                hideProgressBar();
                setupFragment();
            }
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        setupFragment();
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        // getData() can be null when no config is stored yet, for example on a first visit; the
        // title then stays unchanged.
        BookConfigModel model = dataManager.selectBookConfigById(bookId).getData();
        if (model != null) {
            setTitle(model.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    private void setupFragment() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        Fragment fragment = LiveStreamFragment.newInstance(bookId);
        // setupFragment can run from onGetBookAll, which may arrive after the activity's state is
        // saved. A plain commit would throw IllegalStateException then; this variant commits
        // anyway, and the add is lost if that state is later restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * One book's live stream tab. activeStreamName remembers the stream the viewer was last opened
     * for, so a repeated broadcast of the same stream does not reopen it. isActiveView tracks
     * whether the host has shown or hidden the tab.
     */
    public static class LiveStreamFragment extends AbstractFragment implements AnalyticsTrackerNotifier {

        private int bookId;
        private boolean isAuthor;
        private String activeStreamName;
        private MaterialDialog loadingStreamDialog;
        private Handler loadingStreamHandler;
        private boolean isActiveView;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;

        @BindView(R.id.card_container) CardView cardContainer;
        @BindView(R.id.stream_description) WebView descriptionWebView;
        @BindView(R.id.title) TextView titleTextView;
        @BindView(R.id.start_button) FButton startButton;

        private Unbinder unbinder;

        /**
         * Request code that onActivityResult matches to recognise the viewer started by
         * liveStreamRunnable.
         */
        private final int RC_VIEW_STREAM = 60;

        public static LiveStreamFragment newInstance(int bookId) {
            LiveStreamFragment fragment = new LiveStreamFragment();

            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            // Decides whether the start button is shown in setupView and restored in updateUI when
            // no stream is live.
            isAuthor = DatabaseService.isBookAuthor(getActivity(), bookId);
            // Created in onCreate on the main thread, so the delayed runnable also runs on the UI
            // thread, where it can touch dialogs and start activities.
            loadingStreamHandler = new Handler();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.book_live_stream_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onResume() {
            LogUtils.d(LOG_TAG, "onResume called");
            super.onResume();
            // showView and hideView set isActiveView. Resume repeats showView and pause only
            // unsubscribes, so the bus subscription follows both visibility and lifecycle.
            if (isActiveView) {
                showView();
            }
        }

        @Override
        public void onPause() {
            LogUtils.d(LOG_TAG, "onPause called");
            super.onPause();
            if (isActiveView) {
                unregisterEventBus();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == RC_VIEW_STREAM) {
                if (resultCode == RESULT_OK) {
                    // A false or missing "streaming" flag clears activeStreamName, so the next
                    // broadcast naming the same stream opens the viewer again. registerEventBus
                    // re-subscribes, because liveStreamRunnable unsubscribed before launching the
                    // viewer.
                    boolean isStreamActive = data.getBooleanExtra("streaming", false);
                    if (!isStreamActive) {
                        activeStreamName = "";
                    }
                    registerEventBus();
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            unbinder.unbind();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SocketCommandModel model) {
            // Commands are matched by string. A broadcast update is cast to SocketBroadcastModel
            // and applied only if it is for this book. A book update re-renders the page whatever
            // its book.
            if ("s/broadcast/updated".equals(model.getCommand())) {
                LogUtils.d(LOG_TAG, "received event BROADCAST_UPDATED");
                SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel)model;
                if (socketBroadcastModel.getBookId() == bookId) {
                    updateUI(socketBroadcastModel);
                }
            } else if ("s/book/updated".equals(model.getCommand())) {
                setupView();
            }
        }

        @OnClick(R.id.start_button)
        public void startListener() {
            // Passes false and uses startActivity, so no result comes back, unlike
            // liveStreamRunnable, which passes true and waits for RC_VIEW_STREAM.
            Intent intent = ViewLiveStreamActivity.makeIntent(getActivity(), bookId, false);
            getActivity().startActivity(intent);
        }

        @Override
        public void showView() {
            isActiveView = true;
            registerEventBus();
        }

        @Override
        public void hideView() {
            isActiveView = false;
            unregisterEventBus();
        }

        private void setupView() {
            // The progress bar, button and dialog all take the book's color from the host
            // activity.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            startButton.setButtonColor(activity.getBookColor());

            if (isAuthor) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.GONE);
            }

            // Indeterminate dialog that updateUI shows while it waits to open a stream. It is
            // rebuilt on each setupView call, including after a book update.
            loadingStreamDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.live_stream_loading)
                    .progress(true, 0)
                    .widgetColor(activity.getBookColor())
                    .build();

            BookAllModelDataManager dataManager = new BookAllModelDataManager(getActivity());
            LiveStreamConfigHashModel liveStreamConfigHashModel = dataManager.selectLiveStreamConfig(bookId);
            // With no stored config, or an empty title or body, the earlier text is left as it
            // was.
            if (liveStreamConfigHashModel.getData() != null) {
                if(!TextUtils.isEmpty(liveStreamConfigHashModel.getData().getTitle())) {
                    titleTextView.setText(liveStreamConfigHashModel.getData().getTitle());
                }
                if (!TextUtils.isEmpty(liveStreamConfigHashModel.getData().getBodyHtml())) {
                    // Loading a blank page first clears the previous description before the new
                    // HTML is loaded.
                    descriptionWebView.loadUrl("about:blank");
                    descriptionWebView.loadDataWithBaseURL(null, liveStreamConfigHashModel.getData().getBodyHtml(), "text/html", "UTF-8", null);
                }
            }
        }

        private void updateUI(SocketBroadcastModel model) {
            // Example: activeStreamName is "" and a broadcast lists one stream named "abc". The
            // names differ, so activeStreamName becomes "abc", the dialog shows, and the viewer
            // opens after 3000 ms. A later broadcast that still names "abc" only hides the button.
            // A broadcast with no streams shows the button again for authors.
            if (model != null &&
                    model.getBroadcast() != null &&
                    model.getBroadcast().getStreams() != null &&
                    model.getBroadcast().getStreams().size() > 0) {

                startButton.setVisibility(View.GONE);
                String streamName = model.getBroadcast().getStreams().get(0).getPhonerStreamName();
                if (!streamName.equals(activeStreamName)) {
                    activeStreamName = streamName;
                    loadingStreamDialog.show();
                    loadingStreamHandler.postDelayed(liveStreamRunnable, 3000);
                }

            } else {
                if (isAuthor) {
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        }

        private void unregisterEventBus() {
            // Guarded because onPause and hideView can both run; unregistering twice does nothing
            // here.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // The book screen can hide this tab before the fragment is created.
            if (loadingStreamDialog == null) return;
            loadingStreamDialog.dismiss();
            // Cancels a stream opening that was scheduled but has not fired yet, so pausing or
            // hiding within the three seconds stops the viewer from launching.
            loadingStreamHandler.removeCallbacks(liveStreamRunnable);
        }

        private void registerEventBus() {
            // Replays the latest cached broadcast before subscribing, so a stream that started
            // while unsubscribed is applied at once.
            SocketCommandModel socketCommandModel = WebSocketClient.getInstance().getLatestCachedCommand("s/broadcast/updated");
            if (socketCommandModel != null) {
                SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel) socketCommandModel;
                if (socketBroadcastModel.getBookId() == bookId) {
                    updateUI(socketBroadcastModel);
                }
            }

            // EventBus throws if the same subscriber registers twice, and resume and
            // onActivityResult can both reach this point.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        /**
         * Unsubscribes before launching the viewer so broadcasts arriving while it is open cannot
         * schedule a second launch; onActivityResult subscribes again on return.
         */
        private Runnable liveStreamRunnable = new Runnable() {
            @Override
            public void run() {
                loadingStreamDialog.dismiss();
                loadingStreamHandler.removeCallbacks(liveStreamRunnable);
                unregisterEventBus();
                Intent intent = ViewLiveStreamActivity.makeIntent(getActivity(), bookId, true);
                startActivityForResult(intent, RC_VIEW_STREAM);
            }
        };
    }
}
