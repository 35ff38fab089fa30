/*
 * Runs the screen for a single video call. The activity adds one fragment that loads the call's
 * state from V3CallService and then applies each s/broadcast/updated socket event for the same
 * call id through updateCall. updateCall sets the labels and buttons and picks the next step by
 * status: pending waits, waiting or active starts media, and anything else closes the screen.
 * Media is one Flashphoner session that publishes this side to the broadcast's target stream, once
 * camera and microphone are granted, and plays the other party's stream. The session and its two
 * streams are shared fields that endSession stops and clears, both on finish and on destroy.
 */
package com.solvoto.devel.activity.videoCall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.solvoto.devel.apiv3Services.V3CallService;
import com.solvoto.devel.communication.call.PostUpdateCallRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.account.EmptyResponseModel;
import com.solvoto.devel.model.broadcast.BroadcastModel;
import com.solvoto.devel.model.broadcast.BroadcastStreamModel;
import com.solvoto.devel.model.call.CallBroadcastModel;
import com.solvoto.devel.model.call.CallModel;
import com.solvoto.devel.model.call.CallStatusEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.SurfaceViewRenderer;

/**
 * One video call, from the call state kept by V3CallService and its s/broadcast/updated updates.
 * The callee accepts or declines, the caller can cancel, either ends an active call. A caller
 * whose call ends unanswered (not hung up by the caller) gets RESULT_OK, so the caller's screen
 * offers a video message instead.
 */
public class VideoCallActivity extends AbstractActivity {
    private static final String LOG_TAG = VideoCallActivity.class.getName();

    /**
     * Both extras are read back in onCreate, where a missing one becomes 0.
     */
    public static Intent makeIntent(Context context, int callId, int bookId) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("callId", callId);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // The book id colours the screen through setColors and is handed on to the fragment for
        // its server requests.
        int bookId = getIntent().getIntExtra("bookId", 0);
        setTitle(getString(R.string.video_call_title));
        setColors(bookId);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment, and adding another would put two call fragments in the container.
        if (savedInstanceState == null) {
            Fragment fragment = VideoCallFragment.newInstance(getIntent().getIntExtra("callId", 0), bookId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Back hangs up, as the hang-up button does.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Any fragment in the container is the VideoCallFragment added in onCreate, so the cast
        // holds. Without a fragment, back behaves normally.
        if (fragment != null) {
            ((VideoCallFragment) fragment).hangUp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Holds the call's state and its media session. State enters through onCreateView from the
     * call service and later through socket updates, and both paths go through updateCall. The
     * accept and hang-up buttons post requests whose outcome comes back through those same paths
     * or through their callbacks.
     */
    public static class VideoCallFragment extends AbstractFragment {
        /**
         * Passed through to PermissionActivity. Results come back under RC_PERMISSION.
         */
        private final int PUBLISH_REQUEST_CODE = 100;
        /**
         * Request code for startActivityForResult; onActivityResult publishes only on this code
         * with RESULT_OK.
         */
        private final int RC_PERMISSION = 10;

        private SurfaceViewRenderer remoteVideoView;
        private SurfaceViewRenderer localVideoView;
        private TextView userNameText;
        private TextView statusText;
        private Button acceptButton;
        private Button hangUpButton;

        private int callId;
        private int bookId;
        /**
         * Latest call from the service or a socket update; it is null until the first updateCall.
         */
        private CallModel call;
        /**
         * Last non-null broadcast. An update without one keeps the previous broadcast, so stream
         * lookups still work.
         */
        private BroadcastModel broadcast;
        /**
         * True when the current account is the call's host user, that is, the side that placed the
         * call.
         */
        private boolean isHost;
        /**
         * Set on the first WAITING or ACTIVE status and never cleared, so finishCall can tell an
         * answered call from an unanswered one.
         */
        private boolean wasConnected;
        /**
         * Set when this side starts a hang-up, before the server answers.
         */
        private boolean hungUp;

        /**
         * Non-null from startMedia until endSession or a disconnection. A later startMedia reuses
         * it instead of opening another session.
         */
        private Session session;
        /**
         * True only between onConnected and either a disconnection or endSession; stream creation
         * waits for it.
         */
        private boolean sessionConnected;
        /**
         * Created after connecting, and only when the broadcast has a target stream. It is
         * published at once, or after the permission screen returns OK.
         */
        private Stream publishStream;
        /**
         * Non-null while a play attempt is live. It is cleared on FAILED or STOPPED so that the
         * next update can play again.
         */
        private Stream playStream;

        public static VideoCallFragment newInstance(int callId, int bookId) {
            VideoCallFragment fragment = new VideoCallFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("callId", callId);
            arguments.putInt("bookId", bookId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are set by newInstance.
            callId = getArguments().getInt("callId");
            bookId = getArguments().getInt("bookId");

            // EventBus throws when the same subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // The SDK is initialised here, before startMedia can create a session.
            Flashphoner.init(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.video_call_layout, container, false);
            remoteVideoView = (SurfaceViewRenderer) view.findViewById(R.id.remote_video_view);
            localVideoView = (SurfaceViewRenderer) view.findViewById(R.id.local_video_view);
            userNameText = (TextView) view.findViewById(R.id.call_user_name);
            statusText = (TextView) view.findViewById(R.id.call_status);
            acceptButton = (Button) view.findViewById(R.id.accept_call_button);
            hangUpButton = (Button) view.findViewById(R.id.hang_up_button);

            // Mirrored, so this side sees its own camera as in a mirror.
            localVideoView.setMirror(true);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptCall();
                }
            });
            hangUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hangUp();
                }
            });

            // The call service keeps the state of the call being made or received.
            CallBroadcastModel currentCall = V3CallService.getInstance(getContext()).getCurrentCall(callId);
            // No known state for this id means there is no call to show, so the screen closes. A
            // view must still be returned.
            if (currentCall == null) {
                getActivity().finish();
                return view;
            }
            // Compared once here; isHost then decides the labels, the accept button and the result
            // code.
            isHost = currentCall.getCall().getHostUser().getId() == KnowledgeApp.getInstance().getCurrentAccountUserId();
            // The views now exist, so the service state is rendered, and media may start at once
            // if the call is already taken.
            updateCall(currentCall.getCall(), currentCall.getBroadcast());
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Without camera and microphone the call goes on, only this side's video is not sent.
            if (requestCode == RC_PERMISSION && resultCode == Activity.RESULT_OK && publishStream != null) {
                publishStream.publish();
            }
        }

        @Override
        public void onDestroy() {
            // Unregistering first stops further updates from reaching updateCall. endSession then
            // stops both streams and disconnects.
            super.onDestroy();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            endSession();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SocketCommandModel model) {
            // Messages with this command are expected to be SocketBroadcastModel. Updates for
            // other calls, or with no call, are ignored.
            if ("s/broadcast/updated".equals(model.getCommand())) {
                SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel) model;
                if (socketBroadcastModel.getCall() != null && socketBroadcastModel.getCall().getId() == callId) {
                    LogUtils.d(LOG_TAG, "received event BROADCAST_UPDATED for the call");
                    updateCall(socketBroadcastModel.getCall(), socketBroadcastModel.getBroadcast());
                }
            }
        }

        /**
         * Shows the other party and the call's status; media starts once the call is taken and
         * the screen closes when it is over.
         */
        private void updateCall(CallModel newCall, BroadcastModel newBroadcast) {
            call = newCall;
            if (newBroadcast != null) {
                broadcast = newBroadcast;
            }
            // Before onCreateView the views are still null, so only the state is stored;
            // onCreateView renders the service's state itself.
            if (userNameText == null) {
                return;
            }

            // Shows the other party: the target user for the caller and the host user for the
            // callee. A missing user leaves the text as it was.
            if (isHost && call.getTargetUser() != null) {
                userNameText.setText(call.getTargetUser().getName());
            } else if (!isHost && call.getHostUser() != null) {
                userNameText.setText(call.getHostUser().getName());
            }

            CallStatusEnum status = call.getStatusId();
            // On PENDING the caller sees a calling label, while the callee sees an incoming label
            // and the accept button.
            if (CallStatusEnum.PENDING == status) {
                statusText.setText(isHost ? R.string.video_call_calling : R.string.video_call_incoming);
                acceptButton.setVisibility(isHost ? View.GONE : View.VISIBLE);
            } else if (CallStatusEnum.WAITING == status || CallStatusEnum.ACTIVE == status) {
                wasConnected = true;
                statusText.setText(R.string.video_call_connected);
                acceptButton.setVisibility(View.GONE);
                startMedia();
            } else {
                finishCall();
            }
        }

        /**
         * Shared by accept and end. The request carries the stored session id together with the
         * book and call ids.
         */
        private PostUpdateCallRequest makeUpdateRequest() {
            PostUpdateCallRequest request = new PostUpdateCallRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setCallId(callId);
            return request;
        }

        /**
         * POST {B}/calls/{id}/accept. The call turns active with the next broadcast update.
         */
        private void acceptCall() {
            // The button stays disabled while the request runs. Only a failure enables it again; a
            // success hides it.
            acceptButton.setEnabled(false);
            V3CallService.getInstance(getContext()).acceptCall(makeUpdateRequest(), new V3CallService.UpdateCallListener() {
                @Override
                public void onUpdateCallSucceeded(EmptyResponseModel response) {
                    if (getActivity() != null) {
                        // The callbacks touch views only on the UI thread, and only while the
                        // fragment is still added, since the screen may have closed while the
                        // request ran.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    acceptButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUpdateCallFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    acceptButton.setEnabled(true);
                                }
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                // The activity's client check handles a deprecated endpoint, and the button stays
                // disabled.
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
         * Cancels (caller), declines (callee) or ends the call; V3CallService picks which by the
         * call's status. The screen closes once the server has it.
         */
        public void hangUp() {
            // With no call state there is nothing to end on the server, so the screen simply
            // closes.
            if (call == null) {
                getActivity().finish();
                return;
            }
            // Set before the request, so finishCall reports RESULT_CANCELED whichever closes the
            // screen first: the success callback or a status update.
            hungUp = true;
            hangUpButton.setEnabled(false);
            V3CallService.getInstance(getContext()).endCall(call, makeUpdateRequest(), new V3CallService.UpdateCallListener() {
                @Override
                public void onUpdateCallSucceeded(EmptyResponseModel response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A status update may already have closed the screen; in that case
                                // finishCall returns at once.
                                finishCall();
                            }
                        });
                    }
                }

                @Override
                public void onUpdateCallFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    hangUpButton.setEnabled(true);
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
        }

        private void finishCall() {
            // Returning when the activity is gone or already finishing makes repeated calls
            // harmless. Both the hang-up callback and an ending status update lead here.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            endSession();
            // RESULT_OK goes only to a caller whose call never reached WAITING or ACTIVE and who
            // did not hang up. Example: the callee declines, so isHost is true, wasConnected false
            // and hungUp false, giving RESULT_OK. If the caller cancels, hungUp is true and the
            // result is RESULT_CANCELED. The callee always gets RESULT_CANCELED.
            if (isHost && !wasConnected && !hungUp) {
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        }

        /**
         * One session for the call: this side publishes to the broadcast's target stream and
         * plays the other party's stream.
         */
        private void startMedia() {
            // With a session already open, only the other stream may still need playing. Without a
            // broadcast there is no stream to use, and playOtherStream returns at once because
            // nothing is connected.
            if (session != null || broadcast == null) {
                playOtherStream();
                return;
            }
            // The session URL comes from the target stream, or else from the other party's stream.
            // With neither, nothing starts and a later update tries again.
            final BroadcastStreamModel targetStream = broadcast.getTargetStream();
            BroadcastStreamModel otherStream = getOtherStream();
            BroadcastStreamModel urlStream = targetStream != null ? targetStream : otherStream;
            if (urlStream == null) {
                return;
            }

            session = Flashphoner.createSession(new SessionOptions(urlStream.getPhonerWebsocketUrl()));
            // The renderers are set on the options before connecting, so the streams created later
            // draw into the two views.
            session.getSessionOptions().setLocalRenderer(localVideoView);
            session.getSessionOptions().setRemoteRenderer(remoteVideoView);
            session.on(new SessionEvent() {
                @Override
                public void onAppData(Data data) {
                }

                @Override
                public void onConnected(Connection connection) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The work is moved to the UI thread, where the stream fields are also
                    // changed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // endSession may have cleared the session before this runs. In that
                            // case the call is over and no stream is created.
                            if (session == null) {
                                return;
                            }
                            sessionConnected = true;
                            // Publishing needs a target stream and asks for both audio and video.
                            // checkVideoCameraPermissions then publishes either now or after the
                            // permission screen.
                            if (targetStream != null) {
                                StreamOptions streamOptions = new StreamOptions(targetStream.getPhonerStreamName());
                                streamOptions.setConstraints(new Constraints(true, true));
                                publishStream = session.createStream(streamOptions);
                                checkVideoCameraPermissions();
                            }
                            // Before this point playOtherStream returned early, because
                            // sessionConnected was false.
                            playOtherStream();
                        }
                    });
                }

                @Override
                public void onRegistered(Connection connection) {
                }

                @Override
                public void onDisconnection(Connection connection) {
                    LogUtils.d(LOG_TAG, "onDisconnection called");
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // All session state is dropped, so the next WAITING or ACTIVE update
                            // builds a new session through startMedia.
                            session = null;
                            sessionConnected = false;
                            publishStream = null;
                            playStream = null;
                        }
                    });
                }
            });

            Connection connection = new Connection();
            // The app key comes from the same stream as the URL. The session id and book id travel
            // as custom connection fields.
            connection.setAppKey(urlStream.getPhonerAppKey());
            connection.setCustom("sessionId", DatabaseService.getSessionId(getContext()));
            connection.setCustom("bookId", bookId);
            session.connect(connection);
        }

        /**
         * Plays the other party's stream once it is in the broadcast; a play that fails or stops
         * is tried again with the next update.
         */
        private void playOtherStream() {
            BroadcastStreamModel otherStream = getOtherStream();
            // Nothing happens unless the session is connected, no play is live and the broadcast
            // holds another party's stream. Each later update retries through startMedia.
            if (!sessionConnected || playStream != null || otherStream == null) {
                return;
            }
            playStream = session.createStream(new StreamOptions(otherStream.getPhonerStreamName()));
            playStream.on(new StreamStatusEvent() {
                @Override
                public void onStreamStatus(Stream stream, final StreamStatus streamStatus) {
                    // Clearing the field on failure or stop is what lets the next call here create
                    // a new play stream.
                    if (StreamStatus.FAILED.equals(streamStatus) || StreamStatus.STOPPED.equals(streamStatus)) {
                        playStream = null;
                    }
                }
            });
            playStream.play();
        }

        /**
         * The broadcast's stream of the other party: one that is not this user's and not the
         * target stream this side publishes to.
         */
        private BroadcastStreamModel getOtherStream() {
            if (broadcast == null || broadcast.getStreams() == null) {
                return null;
            }
            int userId = KnowledgeApp.getInstance().getCurrentAccountUserId();
            // The first stream that passes both filters wins. Example: a stream owned by this
            // user, then one named like the target stream, then a third, gives the third. A stream
            // with no user passes the user filter.
            for (BroadcastStreamModel stream : broadcast.getStreams()) {
                if (stream.getUser() != null && stream.getUser().getId() == userId) {
                    continue;
                }
                if (broadcast.getTargetStream() != null && broadcast.getTargetStream().getPhonerStreamName() != null
                        && broadcast.getTargetStream().getPhonerStreamName().equals(stream.getPhonerStreamName())) {
                    continue;
                }
                return stream;
            }
            return null;
        }

        private void endSession() {
            // Both streams are stopped before the session disconnects. The fields are reset even
            // when there is no session, so a later startMedia starts from empty state.
            if (session != null) {
                if (publishStream != null) {
                    publishStream.stop();
                }
                if (playStream != null) {
                    playStream.stop();
                }
                session.disconnect();
            }
            session = null;
            sessionConnected = false;
            publishStream = null;
            playStream = null;
        }

        private void checkVideoCameraPermissions() {
            // Only permissions not yet granted are collected. If any is missing,
            // PermissionActivity asks for them and onActivityResult publishes on RESULT_OK;
            // otherwise publishing starts at once.
            ArrayList<String> permissionsList = new ArrayList<>();
            addPermission(permissionsList, Manifest.permission.CAMERA);
            addPermission(permissionsList, Manifest.permission.RECORD_AUDIO);
            if (permissionsList.size() > 0) {
                Intent intent = PermissionActivity.makeIntent(getContext(), permissionsList, R.string.permissions_message_camera, PUBLISH_REQUEST_CODE);
                startActivityForResult(intent, RC_PERMISSION);
            } else {
                publishStream.publish();
            }
        }

        private void addPermission(ArrayList<String> permissionsList, String permission) {
            // Each permission is added only when the hosting activity does not hold it yet.
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }
}
