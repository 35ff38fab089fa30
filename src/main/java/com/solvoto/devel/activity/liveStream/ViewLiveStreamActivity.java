/*
 * Shows a book's live stream full screen, either publishing from the device camera or playing a
 * broadcast from the server. The activity loads the book's data when it is not stored yet, then
 * adds one fragment that does the streaming; the "streaming" extra picks the mode, with false
 * meaning publish and true meaning watch. When publishing, the fragment registers a broadcast with
 * the server and opens a Flashphoner session to its target stream. When watching, it takes
 * broadcast updates from socket commands delivered over EventBus and opens a session to the
 * broadcast's first stream. The session, the active stream and the current broadcast are shared
 * fragment state, and endPreviousSession tears them down before a new session is opened and when
 * the fragment is destroyed.
 */
package com.solvoto.devel.activity.liveStream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flashphoner.fpwcsapi.Flashphoner;
import com.flashphoner.fpwcsapi.bean.Connection;
import com.flashphoner.fpwcsapi.bean.Data;
import com.flashphoner.fpwcsapi.bean.StreamStatus;
import com.flashphoner.fpwcsapi.constraints.Constraints;
import com.flashphoner.fpwcsapi.session.Session;
import com.flashphoner.fpwcsapi.session.SessionEvent;
import com.flashphoner.fpwcsapi.session.SessionOptions;
import com.flashphoner.fpwcsapi.session.Stream;
import com.flashphoner.fpwcsapi.session.StreamOptions;
import com.flashphoner.fpwcsapi.session.StreamStatusEvent;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.apiv3Services.V3BroadcastService;
import com.solvoto.devel.communication.broadcast.PostAddBroadcastRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.LiveStreamConfigHashModel;
import com.solvoto.devel.model.broadcast.BroadcastModel;
import com.solvoto.devel.model.broadcast.BroadcastStreamModel;
import com.solvoto.devel.model.broadcast.BroadcastTypeEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.SurfaceViewRenderer;

public class ViewLiveStreamActivity extends AbstractActivity {
    private static final String LOG_TAG = ViewLiveStreamActivity.class.getName();


    /**
     * The bookId and streaming extras are read back in onCreate and setupFragment and handed to
     * the fragment as its arguments.
     */
    public static Intent makeIntent(Context context, int bookId, boolean isStreaming) {
        Intent intent = new Intent(context, ViewLiveStreamActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("streaming", isStreaming);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lockOrientation is cleared before super.onCreate runs, so the base class's onCreate
        // already sees the watching-mode value.
        boolean isStreaming = getIntent().getBooleanExtra("streaming", false);
        if(isStreaming) {
            lockOrientation = false;
        }

        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        if(getToolbar() != null) {
            getToolbar().setVisibility(View.GONE);
        }

        // A fragment already in the container means the fragment manager restored it with the
        // activity, so loading and adding are skipped.
        if(getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showProgressBar();

            // A missing extra gives book id 0.
            int bookId = getIntent().getIntExtra("bookId", 0);
            setColors(bookId);

            // Without stored book config the data is fetched first, and onGetBookAll then hides
            // the spinner and adds the fragment; otherwise the fragment is added at once.
            if(!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                getBookAllData(bookId);
            } else{
                hideProgressBar();
                setupFragment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The stream is stopped and the session disconnected before leaving. The cast relies on
        // the container only ever holding this fragment type.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment != null) {
            ViewLiveStreamFragment viewLiveStreamFragment = (ViewLiveStreamFragment) fragment;
            viewLiveStreamFragment.endPreviousSession();
        }

        // Cached socket commands are dropped so the next opening of this screen does not start
        // from a stale broadcast update.
        WebSocketClient.getInstance().clearCachedCommands();
        Intent intent = new Intent();
        // Back always reports streaming as true, whereas finishActivity reports the fragment's
        // isActiveView.
        intent.putExtra("streaming", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        setupFragment();
    }

    @Override
    protected void setView() {
        // These run before super.setView, because requestWindowFeature must be called before the
        // window's content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.setView();
    }

    private void setupFragment() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        boolean isStreaming = getIntent().getBooleanExtra("streaming", false);
        Fragment fragment = ViewLiveStreamFragment.newInstance(bookId, isStreaming);
        // commitAllowingStateLoss lets the add go through even when book data arrives after the
        // activity saved its state.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Holds the session, the active stream, the current broadcast and whether a stream is showing.
     * All UI state changes go through updateUIState, which also starts or ends sessions.
     */
    public static class ViewLiveStreamFragment extends AbstractFragment implements AnalyticsTrackerNotifier {
        /**
         * Handed to PermissionActivity as its own code, while RC_PERMISSION is the request code
         * that onActivityResult checks.
         */
        private final int PUBLISH_REQUEST_CODE = 100;
        private final int RC_PERMISSION = 10;

        private Unbinder unbinder;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.viewer_count)
        TextView viewerCountText;
        @BindView(R.id.stream_video_view)
        SurfaceViewRenderer videoView;
        @BindView(R.id.book_name)
        TextView bookNameText;
        @BindView(R.id.stream_name)
        TextView streamNameText;
        private Session session;
        private BroadcastModel broadcastModel;
        private Stream activeStream;
        private int bookId;
        private boolean isStreaming;
        /**
         * True while a stream is playing or publishing. Socket updates are applied only while it
         * is set, and finishActivity returns it as the streaming result.
         */
        private boolean isActiveView;

        // Empty constructor for fragment operation
        public ViewLiveStreamFragment(){
        }

        /**
         * Factory constructor.
         */
        public static ViewLiveStreamFragment newInstance(int bookId, boolean isStreaming) {
            // Values go in the arguments bundle so they survive when the system recreates the
            // fragment through the empty constructor.
            ViewLiveStreamFragment instance = new ViewLiveStreamFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("bookId", bookId);
            arguments.putBoolean("streaming", isStreaming);
            instance.setArguments(arguments);
            return instance;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            isStreaming = getArguments().getBoolean("streaming");

            // EventBus throws if the same subscriber registers twice, hence the guard.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // Flashphoner must be initialised before createSession is reached from setupView.
            Flashphoner.init(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View rootView = inflater.inflate(R.layout.view_live_stream_layout, container, false);
            // The unbinder is kept so onDestroyView can clear the bound views.
            unbinder = ButterKnife.bind(this, rootView);
            setupView();
            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // If permission is granted, the stream prepared in publishBroadcast is published;
            // otherwise the session is dropped and the screen closes.
            if(requestCode == RC_PERMISSION) {
                if(resultCode == RESULT_OK) {
                    publishStream();
                } else {
                    session.disconnect();
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            unbinder.unbind();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Teardown happens here rather than in onDestroyView, so the subscription and session
            // last as long as the fragment itself.
            tearDown();
        }

        @Override
        public void showView(){
            updateUIState(true);
        }

        @Override
        public void hideView(){
            // Hiding passes false to updateUIState, which ends any running session.
            updateUIState(false);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SocketCommandModel model) {
            // Only broadcast update commands are handled, and the cast relies on that command
            // arriving as a SocketBroadcastModel. Updates for other books, or those arriving while
            // no stream is showing, are ignored.
            if ("s/broadcast/updated".equals(model.getCommand())) {
                LogUtils.d(LOG_TAG, "received event BROADCAST_UPDATED");

                SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel) model;
                if(socketBroadcastModel.getBookId() == bookId && isActiveView) {
                    updateBroadcast(socketBroadcastModel.getBroadcast());
                }
            }
        }

        /**
         * Connects to the stream's websocket URL and, once connected, publishes or plays into
         * videoView. The session is returned before the connection completes. Example: if
         * activeStream is named X and stream's phoner name is X, the existing session is returned
         * untouched; any other name, or no active stream, ends the old session first.
         */
        private Session createSession(BroadcastStreamModel stream, boolean publish) {
            progressLayout.setVisibility(View.VISIBLE);
            if(session != null && activeStream != null && activeStream.getName().equals(stream.getPhonerStreamName())) {
                return session;
            } else {
                endPreviousSession();
            }

            final Session newSession = Flashphoner.createSession(new SessionOptions(stream.getPhonerWebsocketUrl()));
            // The new session is stored in the field at once so callbacks and endPreviousSession
            // see it. newSession stays final so the disconnect handler can tell whether the field
            // still holds this session.
            session = newSession;
            session.on(new SessionEvent() {
                @Override
                public void onAppData(Data data) {
                }

                @Override
                public void onConnected(Connection currentConnection) {
                    // Session callbacks are moved onto the UI thread with runOnUiThread, and a
                    // null activity means the fragment has left and the event is dropped.
                    Activity hostActivity = getActivity();
                    if (hostActivity == null) {
                        return;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The renderer goes on the session options before publishBroadcast or
                            // receiveBroadcast creates the stream: the local camera when
                            // publishing, remote video when watching.
                            if(publish) {
                                session.getSessionOptions().setLocalRenderer(videoView);
                                publishBroadcast(session, stream.getPhonerStreamName());
                            } else {
                                session.getSessionOptions().setRemoteRenderer(videoView);
                                receiveBroadcast(session, stream.getPhonerStreamName());
                            }
                        }
                    });
                }

                @Override
                public void onRegistered(Connection connection) {
                }

                @Override
                public void onDisconnection(Connection connection) {
                    LogUtils.d(LOG_TAG, "onDisconnection called");
                    // A newer session may already have replaced this one, so the field is cleared
                    // only if it still holds this session.
                    if (session == newSession) {
                        session = null;
                    }
                    Activity hostActivity = getActivity();
                    if (hostActivity == null) {
                        return;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a disconnect, updateUIState(true) hides the spinner and
                            // applies the cached broadcast again, which may open a new session.
                            if (isAdded() && !isDetached()) {
                                updateUIState(true);
                            }
                        }
                    });
                }
            });

            // The connection carries the stored session id and the book id as custom fields.
            Connection connection = new Connection();
            connection.setAppKey(stream.getPhonerAppKey());
            connection.setCustom("sessionId", DatabaseService.getSessionId(getContext()));
            connection.setCustom("bookId", bookId);

            session.connect(connection);
            return session;
        }

        private void setupView() {
            // The spinner is tinted in the book's colour and stays visible until a stream starts
            // or adding the broadcast fails.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);

            BookAllModelDataManager dataManager = new BookAllModelDataManager(getActivity());
            // Titles come from the local database, and missing rows leave the text views
            // unchanged.
            LiveStreamConfigHashModel liveStreamConfigHashModel = dataManager.selectLiveStreamConfig(bookId);
            BookConfigHashModel bookConfigHashModel = dataManager.selectBookConfigById(bookId);
            if(liveStreamConfigHashModel != null && liveStreamConfigHashModel.getData() != null) {
                streamNameText.setText(liveStreamConfigHashModel.getData().getTitle());
            }

            if(bookConfigHashModel != null && bookConfigHashModel.getData() != null) {
                bookNameText.setText(bookConfigHashModel.getData().getTitle());
            }

            // Publishing mode: the server creates a new broadcast, and a publishing session is
            // opened to its target stream. The local preview is mirrored.
            if(!isStreaming) {
                videoView.setMirror(true);
                PostAddBroadcastRequest requestModel = new PostAddBroadcastRequest();
                requestModel.setSessionId(DatabaseService.getSessionId(getActivity()));
                requestModel.setBookId(bookId);
                requestModel.setTypeId(BroadcastTypeEnum.LIVE_STREAM.getId());

                V3BroadcastService.getInstance(getContext()).addNewBroadcast(requestModel, new V3BroadcastService.AddBroadcastListener() {
                    @Override
                    public void onAddBroadcastSucceeded(final BroadcastModel broadcast) {
                        // The callback may arrive after the fragment has left its activity, and in
                        // that case it returns early.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The broadcast is stored before createSession, so later updates
                                // with this id only refresh the viewer count.
                                broadcastModel = broadcast;
                                createSession(broadcast.getTargetStream(), true);
                            }
                        });
                    }

                    @Override
                    public void onAddBroadcastFailed(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isAdded guards the view, since the bindings are cleared once
                                    // the fragment's view is destroyed.
                                    if(isAdded()) {
                                        progressLayout.setVisibility(View.GONE);
                                    }

                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    if (activity != null) {
                                        activity.showServerErrorDialog(error);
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

            } else {
                // Watching mode starts from the latest cached broadcast update, because that
                // command may have come before this fragment registered. Later updates arrive
                // through onMessageEvent.
                SocketCommandModel socketCommandModel = WebSocketClient.getInstance().getLatestCachedCommand("s/broadcast/updated");
                if(socketCommandModel != null) {
                    SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel) socketCommandModel;
                    updateBroadcast(socketBroadcastModel.getBroadcast());
                }
            }
        }

        /**
         * Runs only after the permission check and relies on publishBroadcast having set
         * activeStream.
         */
        private void publishStream() {
            activeStream.publish();
        }

        /**
         * Creates the stream, starts playing it, and maps status events to UI state. Stopped,
         * failed and unpublished all keep the view active and clear activeStream, so a later
         * update naming the same stream opens a fresh session instead of reusing this one.
         */
        private void receiveBroadcast(Session session, String streamName) {
            StreamOptions streamOptions = new StreamOptions(streamName);
            activeStream = session.createStream(streamOptions);
            activeStream.on(new StreamStatusEvent() {
                @Override
                public void onStreamStatus(Stream stream, final StreamStatus streamStatus) {
                    Activity hostActivity = getActivity();
                    if (hostActivity == null) {
                        return;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (StreamStatus.PLAYING.equals(streamStatus)) {
                                updateUIState(true);
                            } else if (StreamStatus.STOPPED.equals(streamStatus)) {
                                updateUIState(true);
                                activeStream = null;
                            } else if (StreamStatus.FAILED.equals(streamStatus)) {
                                updateUIState(true);
                                activeStream = null;
                            } else if (StreamStatus.UNPUBLISHED.equals(streamStatus)) {
                                updateUIState(true);
                                activeStream = null;
                            }
                        }
                    });
                }
            });
            activeStream.play();
        }

        /**
         * Creates a recorded publishing stream but defers publish until the camera and microphone
         * permissions are settled. Ending states pass false to updateUIState, which ends the
         * session; a failure also closes the screen.
         */
        private void publishBroadcast(Session session, String streamName) {
            StreamOptions streamOptions = new StreamOptions(streamName);
            streamOptions.setConstraints(new Constraints(true, true));
            streamOptions.setRecord(true);
            activeStream = session.createStream(streamOptions);
            activeStream.on(new StreamStatusEvent() {
                @Override
                public void onStreamStatus(Stream stream, final StreamStatus streamStatus) {
                    Activity hostActivity = getActivity();
                    if (hostActivity == null) {
                        return;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (StreamStatus.PLAYING.equals(streamStatus)) {
                                updateUIState(true);
                            } else if (StreamStatus.STOPPED.equals(streamStatus)) {
                                updateUIState(false);
                                activeStream = null;
                            } else if (StreamStatus.FAILED.equals(streamStatus)) {
                                updateUIState(false);
                                activeStream = null;
                                finishActivity();
                            } else if (StreamStatus.PUBLISHING.equals(streamStatus)) {
                                updateUIState(true);
                            } else if (StreamStatus.UNPUBLISHED.equals(streamStatus)) {
                                updateUIState(false);
                                activeStream = null;
                            }
                        }
                    });
                }
            });

            checkVideoCameraPermissions();
        }

        /**
         * Null is ignored. A broadcast with a new id and at least one stream replaces the current
         * one and opens a session to its first stream, and a new id with no streams ends any
         * current session. Example: current id 5, update id 7 with two streams, so broadcastModel
         * becomes 7 and streams.get(0) is watched. The same id only refreshes the viewer count and
         * closes the screen once its stream list is empty.
         */
        private void updateBroadcast(BroadcastModel broadcast) {
            if(broadcast != null) {
                if(broadcastModel == null || broadcast.getId() != broadcastModel.getId()) {
                    if(broadcast.getStreams() != null && broadcast.getStreams().size() > 0) {
                        broadcastModel = broadcast;
                        createSession(broadcastModel.getStreams().get(0), false);
                    } else if(broadcastModel != null) {
                        endPreviousSession();
                    }
                } else {
                    broadcastModel.setUniqueViewerCount(broadcast.getUniqueViewerCount());
                    // A zero count leaves the text as it was. The null check covers views already
                    // cleared by unbind.
                    if(broadcast.getUniqueViewerCount() > 0 && viewerCountText != null) {
                        viewerCountText.setText(getString(R.string.live_stream_viewer_count, String.valueOf(broadcast.getUniqueViewerCount())));
                        viewerCountText.setVisibility(View.VISIBLE);
                    }

                    // No streams left on the current broadcast: close the screen
                    if(broadcast.getStreams() != null && broadcast.getStreams().size() <= 0) {
                        finishActivity();
                    }
                }
            }
        }

        /**
         * The parameter hides the isStreaming field and means whether a stream is showing, not the
         * mode. True hides the spinner and applies the broadcast that V3BroadcastService returns
         * for the book; false ends the session.
         */
        private void updateUIState(boolean isStreaming) {
            isActiveView = isStreaming;
            if(isStreaming && progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }

            if(isActiveView) {
                // This local hides the broadcastModel field, and updateBroadcast compares the
                // update against the field.
                BroadcastModel broadcastModel = V3BroadcastService.getInstance(getContext()).getLiveStreamBroadcast(bookId);
                updateBroadcast(broadcastModel);
            } else {
                endPreviousSession();
            }
        }

        /**
         * Does nothing without a session. The stream is stopped before disconnecting, and the
         * session field is left for the onDisconnection handler to clear. Clearing broadcastModel
         * makes the next update with the same id count as a new broadcast.
         */
        private void endPreviousSession() {
            if(session != null) {
                if(activeStream != null) {
                    activeStream.stop();
                    activeStream = null;
                }
                session.disconnect();
                broadcastModel = null;
            }
        }

        /**
         * Builds the list of camera and microphone permissions not yet granted. If any are
         * missing, PermissionActivity asks for them and onActivityResult decides; otherwise
         * publishing starts at once.
         */
        public void checkVideoCameraPermissions(){
            ArrayList<String> permissionsList = new ArrayList<>();
            addPermission(permissionsList, Manifest.permission.CAMERA);
            addPermission(permissionsList, Manifest.permission.RECORD_AUDIO);
            // Request any permissions not yet granted before publishing
            if (permissionsList.size() > 0) {
                Intent intent = PermissionActivity.makeIntent(getContext(), permissionsList, R.string.permissions_message_camera, PUBLISH_REQUEST_CODE);
                startActivityForResult(intent, RC_PERMISSION);
            } else {
                publishStream();
            }
        }

        private void addPermission(List<String> permissionsList, String permission) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        /**
         * Unregistering first stops socket events from reaching the fragment once its session has
         * been ended.
         */
        private void tearDown() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            endPreviousSession();
        }

        /**
         * Called when publishing fails or the current broadcast has no streams left; it clears
         * cached commands, tears down, and closes the activity.
         */
        private void finishActivity() {
            WebSocketClient.getInstance().clearCachedCommands();
            tearDown();
            
            Intent intent = new Intent();
            // After a publishing failure isActiveView is already false, so the result reports
            // false.
            intent.putExtra("streaming", isActiveView);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
