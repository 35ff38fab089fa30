/*
 * Shows the message thread of one community topic: the activity makes sure the topic is stored
 * locally, then hosts a fragment that lists, loads and sends its messages. When the topic is
 * missing from the database, onLoad chains book data, then the community config, then the topic
 * list, and only the last success calls loadFragment; otherwise the fragment loads at once. The
 * fragment fills its list from one of three fetches, and each passes through fetchUserData, which
 * resolves authors from the database and then updates, appends or refreshes a media row. Socket
 * events delivered on the EventBus trigger refetches since the newest known date.
 */
package com.solvoto.devel.activity.community;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.storage.StorageItemNavigatorActivity;
import com.solvoto.devel.activity.tags.AddTagActivity;
import com.solvoto.devel.activity.tags.ViewTagsActivity;
import com.solvoto.devel.activity.videoCall.VideoCallActivity;
import com.solvoto.devel.adapter.CommunityTopicMessagesRecyclerAdapter;
import com.solvoto.devel.adapter.CommunityUserListAdapter;
import com.solvoto.devel.apiv3Services.V3CallService;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.call.PostAddCallRequest;
import com.solvoto.devel.communication.community.GetCommunityConfigRequest;
import com.solvoto.devel.communication.community.GetCommunitySurroundingMessagesRequest;
import com.solvoto.devel.communication.community.GetMessagesInTopicRequest;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.communication.community.PostAddMessageToTopicRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.dataManagers.community.CommunityMessagesDataManager;
import com.solvoto.devel.fragment.MediaFooterFragment;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.call.CallModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityConfigModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.community.CommunityMessageAddResponseModel;
import com.solvoto.devel.model.community.CommunityMessageListResponseModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.contact.ContactsConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.socket.model.SocketCommunityModel;
import com.solvoto.devel.socket.model.SocketMediaModel;
import com.solvoto.devel.socket.model.SocketTagModel;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomAutocompleteTextView;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityTopicMessageActivity extends AbstractActivity {

    /**
     * Shared by the activity and the nested fragment for their debug logs.
     */
    private static final String LOG_TAG = CommunityTopicMessageActivity.class.getName();

    /**
     * These are read from the intent in onCreate, on first creation and on recreation alike.
     */
    protected int bookId;
    protected int communityId;
    protected int topicId;

    /**
     * Builds the launch intent; these extra keys must match the ones read back in onCreate,
     * setupToolbar and loadFragment. A positive messageId opens the thread around that message,
     * and any nonzero messageId hides the footer. A positive userId makes video calls target that
     * user instead of the topic.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int messageId, int userId) {
        Intent intent = new Intent(context, CommunityTopicMessageActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("communityTopicMessageId", messageId);
        intent.putExtra("communityTopicUserId", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        // bookId has an explicit default of 0; the other two rely on Bundle.getInt's own default
        // of 0 when the extra is absent.
        this.bookId = getIntent().getExtras().getInt("bookId", 0);
        this.communityId = getIntent().getExtras().getInt("communityId");
        this.topicId = getIntent().getExtras().getInt("communityTopicId");
        // On recreation the fragment manager restores the fragment committed earlier, so loading
        // again would replace it and repeat every network call.
        if (savedInstanceState == null) {
            onLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the current bookId, not only on creation, so the socket setup
        // for the book is repeated each time the screen returns to the front.
        loadSocketsForBook(this.bookId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Queued analytics for this book are drained each time the window loses focus, for example
        // when a dialog or another activity covers it; gaining focus does nothing.
        if (!hasFocus) {
            // flush the analytics queue
            KnowledgeApp.getInstance().getAnalyticsTracker().drainQueue(bookId, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check keeps unregister from being called when this activity was never registered
        // with the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketCommandModel socketModel) {
        // Only the connected command is handled here, and it subscribes the socket to the current
        // book each time the connection is made; the fragment handles the content commands.
        if ("connected".equals(socketModel.getCommand())) {
            LogUtils.d(LOG_TAG, "received event CONNECTED");
            WebSocketClient.getInstance().subscribeToBook(bookId);
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        // This is the second step of the chain started in onLoad: once book data has arrived, the
        // community config is queried, then the topics, and then the fragment is loaded.
        super.onGetBookAll(contentConfig);
        queryCommunityConfig();
    }

    protected void onLoad() {
        // When the topic row is absent, the progress bar shows and the full network chain runs
        // before anything is displayed. When it is present, the fragment loads straight away from
        // what is stored.
        if (!DatabaseService.isCommunityTopicStoredInDatabase(this, bookId, communityId, topicId)) {
            showProgressBar();
            getBookAllData(this.bookId);
        } else{
            loadFragment();
        }
    }

    /**
     * Reads the ids from the intent again rather than from the fields, with 0 defaults. The title
     * uses the search wording when a messageId is given. If the topic is not in the database, the
     * title is left unchanged, but the back button and the book colors are still applied.
     */
    protected void setupToolbar() {
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int messageId = getIntent().getExtras().getInt("communityTopicMessageId", 0);

        showBackButton();
        CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(this, communityId, topicId);
        if (topicModel != null) {
            if (messageId > 0) {
                setTitle(getString(R.string.community_topic_message_search_title, topicModel.getTitle()));
            } else {
                setTitle(topicModel.getTitle());
            }
        }

        setColors(this.bookId);
    }

    /**
     * The locally stored config hash is sent along, or an empty hash when nothing is stored. On
     * success the topics are queried next; on failure the server error dialog is shown and the
     * chain stops there, so the fragment is never loaded.
     */
    protected void queryCommunityConfig() {
        // Check if the community config needs to be updated
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(this);
        CommunityConfigHashModel configHashModel = bookAllModelDataManager.selectCommunityConfig(this.bookId);

        final int communityId = getIntent().getExtras().getInt("communityId", 0);
        String configHash = configHashModel != null ? configHashModel.getHash() : "";

        GetCommunityConfigRequest request = new GetCommunityConfigRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setCommunityId(communityId);
        request.setConfigHash(configHash);

        // The listener callbacks may arrive off the main thread, so each UI step is posted with
        // runOnUiThread; onEndpointDeprecated is the one callback that runs directly.
        V3CommunityService.getInstance(this).getCommunityConfig(request, new V3CommunityService.CommunityConfigListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onConfigReceived(CommunityConfigHashModel configHashModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryCommunityFolders();
                    }
                });
            }

            @Override
            public void onConfigFailed(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }
        });
    }

    protected void queryCommunityFolders() {
        CommunityFoldersDataManager foldersDataManager = new CommunityFoldersDataManager(this);
        // The folders hash is looked up by the app's last viewed book id, not by this activity's
        // bookId, while the request uses the intent's communityId.
        CommunityFoldersHashModel communityFoldersHashModel = foldersDataManager.selectById(KnowledgeApp.getInstance().getLastViewedBookId());

        final int communityId = getIntent().getExtras().getInt("communityId", 0);
        String communityFoldersHash = communityFoldersHashModel != null ? communityFoldersHashModel.getHash() : "";

        GetUserTopicsRequest request = new GetUserTopicsRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
        request.setCommunityId(communityId);
        request.setHash(communityFoldersHash);

        V3CommunityService.getInstance(this).getTopics(request, new V3CommunityService.CommunityTopicsListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onTopicsReceived(CommunityFoldersModel communityFoldersModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFragment();
                    }
                });
            }

            @Override
            public void onTopicsError(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }
        });
    }

    /**
     * Sets up the toolbar first, so the title reflects the stored topic, then builds a new
     * fragment from the intent extras. Called either directly from onLoad or at the end of the
     * network chain.
     */
    protected void loadFragment() {
        setupToolbar();

        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int messageId = getIntent().getExtras().getInt("communityTopicMessageId", 0);
        int userId = getIntent().getExtras().getInt("communityTopicUserId", 0);
        CommunityTopicMessageFragment fragment = CommunityTopicMessageFragment.newInstance(bookId, communityId, topicId, messageId, userId);
        // replace removes whatever fragment R.id.container already holds, so a second call swaps
        // in a new fragment instead of stacking one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Lists a topic's messages with the newest at the bottom and adds sending, mentions and video
     * calls on top of MediaFooterFragment's footer. A static nested class cannot reach the
     * activity's fields, so bookId, activity, unbinder, fileData and addedMessageId used below
     * come from the parent fragment.
     */
    public static class CommunityTopicMessageFragment extends MediaFooterFragment {

        /**
         * Request code passed to startActivityForResult for the video call and matched in
         * onActivityResult.
         */
        private final int RC_VIDEO_CALL = 10;

        @BindView(R.id.progress_bar_layout)
        protected RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        protected ProgressBar progressBar;
        @BindView(R.id.list)
        protected CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        protected EmptyDataLayout emptyText;
        @BindView(R.id.community_footer)
        protected CardView communityFooter;

        /**
         * Created in setupAdapter; the scroll listener reads the first and last visible positions
         * from it.
         */
        private LinearLayoutManager layoutManager;
        protected CommunityTopicMessagesRecyclerAdapter adapter;
        /**
         * Backs the comment field's mention dropdown; it starts empty and is refilled by the
         * mention lookups.
         */
        private CommunityUserListAdapter usersAdapter;

        protected int communityId;
        protected int topicId;
        protected int messageId;
        protected int userId;

        /**
         * Creation date taken from index 0 of each fetched batch. Socket refreshes request only
         * messages since this date, and a value above zero makes fetchUserData merge the batch as
         * an update. While it is still 0, a refresh is appended like a first page.
         */
        protected long sinceDate;

        // pagination
        private boolean hasMore;
        /**
         * loading is set when an older page is requested and cleared when results or an error come
         * back, so the scroll listener cannot send a second page request while one is in flight.
         */
        private boolean loading;
        /**
         * False until the first batch is placed; appendResults then scrolls to the bottom once,
         * and paging stays off until it becomes true.
         */
        private boolean initialized;
        /**
         * Recorded on every scroll. They decide whether new messages pull the list to the bottom
         * and where the view is restored after older messages are added.
         */
        private int firstVisibleItem;
        private int lastVisibleItem;
        /**
         * Within this many rows of the top, scrolling requests the next page; within this many
         * rows of the end, updates scroll the list down. Example: with 40 rows and the last
         * visible row at 36, 40 - 36 = 4 ≤ 5, so an update scrolls to the end.
         */
        private int visibleThreshold = 5;
        /**
         * Id of the oldest loaded message, taken from the last row of each page while more remain,
         * and sent as the cursor for the next older page; it starts at 0.
         */
        private int beforeMessageId;

        /**
         * Caret position right after the @ that opened the current mention, or -1 when no mention
         * is being typed; mentionFilter holds the characters typed after that @.
         */
        private int indexOfCommentTextAtMention = -1;
        private String mentionFilter;
        /**
         * Reads and trims this topic's cached messages in fetchLatestMessages.
         */
        private CommunityMessagesDataManager communityMessagesDataManager;

        // endpoint prevents duplicate calls only for media uploads
        private boolean pendingEndpointCall;
        // Ids fetchMessages has brought: an added message's answer may come after the fetch.
        private Set<Integer> fetchedMessageIds = new HashSet<>();
        /**
         * Keeps the keyboard listener registered in handleTextWatcher so that onDestroyView can
         * remove it.
         */
        private Unregistrar keyboardUnregistrar;

        /**
         * Takes the same five values as the activity's intent and copies them into the fragment
         * arguments, which are kept when the fragment is recreated.
         */
        public static CommunityTopicMessageFragment newInstance(int bookId, int communityId, int topicId, int messageId, int userId) {
            CommunityTopicMessageFragment fragment = new CommunityTopicMessageFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            args.putInt("communityTopicMessageId", messageId);
            args.putInt("communityTopicUserId", userId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // bookId is a parent fragment field, set here from the arguments like the others.
            this.bookId = getArguments().getInt("bookId");
            this.communityId = getArguments().getInt("communityId");
            this.topicId = getArguments().getInt("communityTopicId");
            this.messageId = getArguments().getInt("communityTopicMessageId");
            this.userId = getArguments().getInt("communityTopicUserId");

            setUseTextWatcher(true);

            this.communityMessagesDataManager = new CommunityMessagesDataManager(getContext());

            // Two configs can grant video calls: the contacts config when its community matches,
            // and otherwise the support config for the same community. When neither matches,
            // setCanMakeVideoCalls is not called at all, so the footer keeps its own setting.
            ContactsConfigModel contactsConfigModel = DatabaseService.getContactsConfig(getContext(), bookId);
            CommunityConfigModel communityConfigModel = DatabaseService.getSupportConfig(getContext(), bookId);

            // check if user can make video calls
            if (contactsConfigModel != null && contactsConfigModel.getCommunityConfig() != null &&
                contactsConfigModel.getCommunityConfig().getCommunityId() == this.communityId &&
                contactsConfigModel.getCommunityConfig().isVideoCallsEnabled()) {

                // The contacts config grants calls outright, without looking at the topic's member
                // count.
                setCanMakeVideoCalls(true);
            } else if (communityConfigModel != null &&
                communityConfigModel.getCommunityId() == this.communityId &&
                communityConfigModel.isVideoCallsEnabled()) {

                // The topic row is needed only for its member count; if it is missing, calling is
                // turned off in both branches below.
                CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getContext(), communityId, topicId);

                // an author can call when the group has at least 2 members,
                // anyone else only when the group has exactly 2 members
                if (DatabaseService.isBookAuthor(getActivity(), this.bookId)) {
                    // Example: an author in a topic with 3 members may call, since 3 ≥ 2, but a
                    // non-author in the same topic may not, since 3 ≠ 2.
                    setCanMakeVideoCalls(!(topicModel == null || topicModel.getMemberCount() < 2));
                } else {
                    setCanMakeVideoCalls(!(topicModel == null || topicModel.getMemberCount() != 2));
                }
            }

            // Registered here and unregistered in onDestroy, so socket events keep arriving for
            // the fragment's whole life. The check matters because EventBus throws when the same
            // subscriber is registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            LogUtils.d(LOG_TAG, "onCreateView called");

            // The layout comes from the overridable setView, and ButterKnife fills the @BindView
            // fields before setupAdapter touches any of them; the unbinder is kept in the parent's
            // field.
            View view = setView(container);
            unbinder = ButterKnife.bind(this, view);

            // A positive messageId means the screen was opened on one message: only the messages
            // around it are loaded, and no paging listener is added. Otherwise
            // checkForCachedMessages chooses between refreshing the cache and loading a first page
            // from the server.
            if (this.messageId > 0) {
                // search for a specific message
                setupAdapter();
                fetchSurroundingMessages();
            } else {
                setupAdapter();
                setupScrollListener();
                checkForCachedMessages();
            }

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, final int resultCode, Intent i) {
            // Only a call that ended with RESULT_OK goes on to cameraIntentVideo with the
            // leave-message title; the superclass still receives every result afterwards.
            if (requestCode == RC_VIDEO_CALL && resultCode == Activity.RESULT_OK) {
                cameraIntentVideo(true, true, getString(R.string.video_call_leave_message_title));
            }

            super.onActivityResult(requestCode, resultCode, i);
        }

        @Override
        public void onDestroyView() {
            // Removed along with the view, because its callback scrolls listView, which belongs to
            // that view.
            if (keyboardUnregistrar != null) {
                keyboardUnregistrar.unregister();
                keyboardUnregistrar = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SocketCommandModel socketModel) {
            // Each command's model is cast to a matching subtype, so a command string and its
            // model class must stay paired. Topic updates for other topics are ignored.
            if ("s/community/topicContentUpdated".equals(socketModel.getCommand())) {
                LogUtils.d(LOG_TAG, "received event TOPIC_UPDATED");
                SocketCommunityModel model = (SocketCommunityModel)socketModel;
                if (model.getTopicId() == topicId) {
                    GetMessagesInTopicRequest request = new GetMessagesInTopicRequest();
                    request.setSinceDate(sinceDate);
                    // A media id of 0 tells fetchUserData there is no single media row to refresh,
                    // so the batch is merged or appended according to sinceDate.
                    fetchMessages(request, 0);

                    // notify to refresh media files
                    EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC_ATTACHMENTS);
                }
            } else if ("s/media/updated".equals(socketModel.getCommand())) {
                LogUtils.d(LOG_TAG, "received event MEDIA_UPDATED");
                // Media updates are not filtered by topic: each one refetches since sinceDate, and
                // fetchUserData then redraws only the fetched rows whose attachment has this media
                // id.
                SocketMediaModel model = (SocketMediaModel)socketModel;

                GetMessagesInTopicRequest request = new GetMessagesInTopicRequest();
                request.setSinceDate(sinceDate);
                fetchMessages(request, model.getMediaId());

                // notify to refresh media files
                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC_ATTACHMENTS);
            } else if ("s/tagInfo/updated".equals(socketModel.getCommand())) {
                LogUtils.d(LOG_TAG, "received event TAG_UPDATED");
                SocketTagModel model = (SocketTagModel)socketModel;
                // updateTagInfo returns the row whose tag info changed, and only that row is
                // redrawn; the stored copy of the message is updated as well.
                int position = adapter.updateTagInfo(model.getTagInfo());
                adapter.notifyItemChanged(position);

                DatabaseService.updateCommunityMessage(getContext(), this.communityId, topicId, model.getTagInfo());
            }
        }

        @Override
        public void handleMediaAttachment(Attachment attachment) {
            // Attachments are sent with empty text; sendMessage accepts that, because only a TEXT
            // attachment needs text.
            sendMessage("", attachment);
        }

        @Override
        public void handleSendMessage(String text) {
            // Plain text is wrapped in a TEXT attachment, so both send paths share sendMessage and
            // its empty-text check.
            Attachment attachment = new Attachment();
            attachment.setType(AttachmentTypeEnum.TEXT);
            sendMessage(text, attachment);
        }

        @Override
        public void handleTextWatcher(final CustomAutocompleteTextView commentText) {
            // add text listener for mentions
            commentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Builds mentionFilter one keystroke at a time while a mention is open.
                    // Example: after @, typing j then o gives "jo", and one backspace makes it
                    // "j". Pastes and other multi-character edits change neither case.
                    if (indexOfCommentTextAtMention != -1) {
                        if (before == 0 && count == 1) {
                            mentionFilter += s.charAt(start);
                        } else if (before == 1 && count == 0) {
                            if (mentionFilter.length() > 0) {
                                mentionFilter = mentionFilter.substring(0, mentionFilter.length() - 1);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String textBuffer = s.toString();

                    if (!TextUtils.isEmpty(textBuffer)) {
                        // highlight imageViews
                        highlightSendImage(activity.getBookColor());

                        // Looks at the character just left of the caret; with the caret at 0 it
                        // reads index 0 instead, which exists because the text is non-empty here.
                        int cursorPosition = commentText.getSelectionStart();
                        // get character before cursor
                        cursorPosition = cursorPosition > 0 ? cursorPosition - 1 : 0;

                        char key = textBuffer.charAt(cursorPosition);
                        // check if the key is @
                        if (key == '@') {
                            // A first @ opens a mention at the caret after it and resets the
                            // filter; the @ itself is not added to the filter, because the mention
                            // was still closed when onTextChanged ran. Another @ while a mention
                            // is open sets the index back to -1, and the topic lookup below runs
                            // in both cases.
                            if (indexOfCommentTextAtMention == -1) {
                                mentionFilter = "";
                                indexOfCommentTextAtMention = commentText.getSelectionStart();
                            } else {
                                indexOfCommentTextAtMention = -1;
                            }

                            // retrieve and populate users
                            GetUsersInTopicRequest topicRequest = new GetUsersInTopicRequest();
                            topicRequest.setSessionId(DatabaseService.getSessionId(getContext()));
                            topicRequest.setCommunityId(communityId);
                            topicRequest.setTopicId(topicId);
                            topicRequest.setFlexFilter(mentionFilter);
                            V3CommunityService.getInstance(getContext()).getMentionableUsersInTopic(topicRequest, new V3CommunityService.MentionableUsersInTopicListener() {
                                @Override
                                public void onEndpointDeprecated() {
                                    if (getActivity() != null) {
                                        AbstractActivity activity = (AbstractActivity)getActivity();
                                        activity.performClientCheck();
                                    }
                                }

                                @Override
                                public void onMentionableUsersInTopicSucceeded(final CommunityUserListModel userListModel) {
                                    // The callback may arrive after the fragment has left its
                                    // activity, so getActivity is checked before the update is
                                    // posted to the UI thread.
                                    if (getActivity() != null && (isAdded() || !isDetached())) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty or missing result leaves the previous
                                                // suggestions in place instead of clearing the list.
                                                if (userListModel != null && userListModel.getUsers() != null && userListModel.getUsers().size() > 0) {
                                                    // Only users found in the local community table are
                                                    // shown; ids missing there are dropped.
                                                    List<CommunityUserModel> communityUsers = getCommunityUserModels(userListModel.getUsers());
                                                    usersAdapter.setUsers(communityUsers);
                                                    usersAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }

                                // A failed lookup changes nothing, so the earlier suggestions
                                // stay.
                                @Override
                                public void onMentionableUsersInTopicFailed(APIError apiError) {

                                }
                            });
                        } else if (indexOfCommentTextAtMention != -1) {
                            // retrieve and populate users
                            GetUsersInCommunityRequest communityRequest = new GetUsersInCommunityRequest();
                            communityRequest.setSessionId(DatabaseService.getSessionId(getContext()));
                            communityRequest.setFlexFilter(mentionFilter);
                            communityRequest.setCommunityId(communityId);
                            V3CommunityService.getInstance(getContext()).getAllJoinedUserIdsInCommunity(communityRequest, new V3CommunityService.CommunityGetUsersListener() {
                                @Override
                                public void onEndpointDeprecated() {
                                    if (getActivity() != null) {
                                        AbstractActivity activity = (AbstractActivity)getActivity();
                                        activity.performClientCheck();
                                    }
                                }

                                @Override
                                public void onGetUsersSucceeded(final CommunityUserListModel userListModel) {
                                    if (getActivity() != null && (isAdded() || !isDetached())) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (userListModel != null && userListModel.getUsers() != null && userListModel.getUsers().size() > 0) {
                                                    List<CommunityUserModel> communityUsers = getCommunityUserModels(userListModel.getUsers());
                                                    usersAdapter.setUsers(communityUsers);
                                                    usersAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onGetUsersFailed(APIError apiError) {

                                }
                            });
                        }
                    } else {
                        // reset imageViews
                        highlightSendImage(ContextCompat.getColor(getContext(), R.color.color_gray));

                        if (indexOfCommentTextAtMention != -1) {
                            indexOfCommentTextAtMention = -1;
                        }
                    }

                    // Every text change, empty or not, scrolls the message list to its last row.
                    scrollToPosition(adapter.getItemCount() - 1);
                }
            });

            // set on item click listener
            commentText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A suggestion picked while no mention is open is ignored.
                    if (indexOfCommentTextAtMention == -1) {
                        return;
                    }
                    int caretPos = commentText.getSelectionStart();

                    CommunityUserModel userModel = usersAdapter.getItem(i);
                    // Example: in "hi @jo" the mention starts at 4, just after the @, and the
                    // caret is at 6, so the text becomes "hi @" followed by the username, keeping
                    // the @.
                    commentText.getText().replace(indexOfCommentTextAtMention, caretPos, userModel.getUsername());
                    commentText.setSelection(commentText.length());

                    // reset variables
                    mentionFilter = "";
                    indexOfCommentTextAtMention = -1;
                }
            });

            // Opening the keyboard scrolls to the newest message; hiding it calls the parent's
            // onSoftKeyboardHidden.
            keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    if (isOpen) {
                        scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        onSoftKeyboardHidden();
                    }
                }
            });

            // The dropdown shows usersAdapter's rows, which the mention lookups above refill.
            commentText.setAdapter(usersAdapter);
        }

        @Override
        public void handleTextExpanded(boolean expanded) {
            // Only expanding scrolls to the last message; collapsing leaves the position
            // unchanged.
            if (expanded) {
                scrollToPosition(adapter.getItemCount() - 1);
            }
        }

        @Override
        public void handleVideoCall() {
            // A call goes directly to userId when one was passed in the intent; otherwise it is
            // placed for the whole topic. The book and session are sent in both cases.
            PostAddCallRequest callRequest = new PostAddCallRequest();
            if (this.userId > 0) {

                callRequest.setTargetUserId(this.userId);
            } else {
                callRequest.setCommunityId(this.communityId);
                callRequest.setCommunityTopicId(this.topicId);
            }
            callRequest.setBookId(this.bookId);
            callRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            V3CallService.getInstance(getContext()).addCall(callRequest, new V3CallService.AddCallListener() {
                @Override
                public void onAddCallSucceeded(CallModel callModel) {
                    // The new call's id is passed to VideoCallActivity, and its result returns
                    // through onActivityResult with RC_VIDEO_CALL.
                    initializeCallFragment(callModel.getId());
                }

                @Override
                public void onAddCallFailed(final APIError apiError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity activity = (AbstractActivity)getActivity();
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
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Overridable, so a subclass can supply another layout; that layout must still contain
         * every id the view binding requires.
         */
        protected View setView(ViewGroup container) {
            return getActivity().getLayoutInflater().inflate(R.layout.community_topic_message_layout, container, false);
        }

        /**
         * Called from setupAdapter before the adapter is attached to the list; an override can
         * supply another adapter, built on the same empty starting list.
         */
        protected void setAdapter() {
            this.adapter = new CommunityTopicMessagesRecyclerAdapter(getContext(), bookId, this.messageId, new ArrayList<CommunityMessageModel>());
        }

        /**
         * Any nonzero messageId, not just a positive one, hides the footer.
         */
        protected void setBottomBarVisibility() {
            if (this.messageId == 0) {
                setBottomBarVisibility(View.VISIBLE);
            } else {
                setBottomBarVisibility(View.GONE);
            }
        }

        /**
         * Shared by paging, socket refreshes and the first load. It fills in the session,
         * community, topic and mark-as-read flag. On success it records each message id, clears
         * the pending added id when the sent message comes back, moves sinceDate and hands the
         * authors to fetchUserData. updateMediaId travels unchanged to fetchUserData, where it
         * selects the media-refresh path.
         */
        protected void fetchMessages(GetMessagesInTopicRequest request, final int updateMediaId) {
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setMarkAsRead(true);

            V3CommunityService.getInstance(getContext()).getMessagesInTopic(request, new V3CommunityService.CommunityGetMessagesForTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onMessagesRetrieved(final CommunityMessageListResponseModel model) {
                    if (getActivity() != null && (isAdded() || !isDetached())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                List<CommunityUserHashModel> users = new ArrayList<>();
                                for (CommunityMessageModel message : model.getMessages()) {
                                    if (message != null) {
                                        fetchedMessageIds.add(message.getId());
                                        // check if a new message was added, then clear the id
                                        if (message.getId() == addedMessageId) {
                                            clearLastAddedMessageId();
                                        }

                                        if (message.getAuthor() != null) {
                                            users.add(message.getAuthor());
                                        }
                                    }
                                }

                                if (model.getMessages() != null && model.getMessages().size() > 0) {
                                    // sinceDate takes the first message's creation date; an empty
                                    // batch keeps the old value.
                                    sinceDate = model.getMessages().get(0).getDateCreated();
                                }

                                String userIdString = getUserIdString(users);
                                // The original request goes along so that fetchUserData can tell
                                // an update (sinceDate above zero) from an append.
                                fetchUserData(userIdString, request, model, updateMediaId);
                            }
                        });

                    }
                }

                @Override
                public void onMessagesFailed(final APIError apiError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets the scroll listener request the page again
                                // on the next scroll.
                                loading = false;
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(apiError);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * A TEXT attachment with null or empty text only shows a dialog. Anything else is sent
         * unless an upload is pending: the first progress callback sets pendingEndpointCall, and
         * the add call's answer clears it. Text can therefore still be sent during an upload, but
         * a second file cannot.
         */
        public void sendMessage(final String text, final Attachment attachment) {
            if (TextUtils.isEmpty(text) && attachment.getType() == AttachmentTypeEnum.TEXT) {
                new MaterialDialog.Builder(getActivity())
                .content(R.string.community_topic_add_message_empty)
                .positiveText(android.R.string.ok)
                .show();
            } else {
                final PostAddMessageToTopicRequest request = new PostAddMessageToTopicRequest();
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setCommunityId(communityId);
                request.setTopicId(topicId);
                request.setLastKnownModificationDate(0);
                request.setText(text);
                request.setAttachment(attachment);

                // restrict user from uploading file while a file is uploading
                if (!pendingEndpointCall || AttachmentTypeEnum.TEXT == attachment.getType()) {
                    V3CommunityService.getInstance(getContext()).addMessageToTopic(request, new V3CommunityService.CommunityAddMessageToTopicListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onMessageAdded(CommunityMessageAddResponseModel communityMessageAddResponseModel) {
                            // reset endpoint variable
                            pendingEndpointCall = false;
                            // assign the message id
                            addedMessageId = communityMessageAddResponseModel.getMessageId();

                            if (getActivity() != null && (isAdded() || !isDetached())) {
                                // A fetch handled before this answer may already hold the message.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isAdded is checked again because this runnable runs
                                        // later on the UI thread.
                                        if (isAdded() && fetchedMessageIds.contains(communityMessageAddResponseModel.getMessageId())) {
                                            clearLastAddedMessageId();
                                        }
                                    }
                                });

                                // A VIDEO attachment with a local path subscribes the socket to
                                // the encoding of its new media id, which is read from the first
                                // message returned.
                                if (AttachmentTypeEnum.VIDEO == attachment.getType() && !TextUtils.isEmpty(request.getAttachment().getPath())) {
                                    int mediaId = communityMessageAddResponseModel.getMessages().get(0).getAttachment().getId();
                                    WebSocketClient.getInstance().subscribeToEncoding(mediaId);
                                }

                                // show soft keyboard if it's a text message type
                                if (AttachmentTypeEnum.TEXT == attachment.getType()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                showSoftKeyboard();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onMessagesFailed(final APIError apiError) {
                            // reset endpoint variable
                            pendingEndpointCall = false;

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AbstractActivity activity = (AbstractActivity)getActivity();
                                        if (activity != null) {
                                            activity.showServerErrorDialog(apiError);
                                        }
                                    }
                                });
                            }
                        }
                    }, new CountingFileRequestBody.ProgressListener() {
                        @Override
                        public void transferred(final String filename, final long progress, final long total) {
                            if (getActivity() != null && (isAdded() || !isDetached())) {
                                // scroll to bottom if there are no pending calls
                                final boolean scrollToBottom = !pendingEndpointCall;
                                pendingEndpointCall = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollToBottom) {
                                            scrollToPosition(adapter.getItemCount() - 1);
                                        }

                                        // Each progress step builds a new CountingFileData in the
                                        // parent's fileData field and hands it to the parent's
                                        // updateMediaProgress.
                                        fileData = new CountingFileData();
                                        fileData.setFilename(filename);
                                        fileData.setProgress(progress);
                                        fileData.setTotal(total);
                                        fileData.setType(attachment.getType());

                                        updateMediaProgress(fileData);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // show popup error saying a file can't be uploaded because another file is being uploaded
                    new MaterialDialog.Builder(getActivity())
                    .content(R.string.community_upload_in_progress)
                    .positiveText(android.R.string.ok)
                    .show();
                }
            }
        }

        /**
         * Used when the topic already has cached messages. The server call fetches changes since
         * the newest cached one, with saving to the database requested by checkForCachedMessages,
         * but on success the list is built from the database rather than from the response.
         */
        private void fetchLatestMessages(GetMessagesInTopicRequest request) {
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setMarkAsRead(true);

            V3CommunityService.getInstance(getContext()).getMessagesInTopic(request, new V3CommunityService.CommunityGetMessagesForTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onMessagesRetrieved(final CommunityMessageListResponseModel model) {
                    if (getActivity() != null && (isAdded() || !isDetached())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                List<CommunityMessageModel> messages = communityMessagesDataManager.selectCommunityMessages(communityId, topicId);
                                // hasMore is decided before trimming. Example: 62 cached rows give
                                // true, while 12 give false, so the scroll listener never requests
                                // an older page.
                                if (messages.size() >= 50) {
                                    model.setHasMore(true);
                                } else {
                                    model.setHasMore(false);
                                }

                                // The trimmed rows replace the response's messages, so the rows
                                // shown are the ones kept in the database.
                                messages = communityMessagesDataManager.trimCommunityMessages(communityId, topicId);
                                model.setMessages(messages);

                                List<CommunityUserHashModel> users = new ArrayList<>();
                                for (CommunityMessageModel message : messages) {
                                    if (message.getAuthor() != null) {
                                        users.add(message.getAuthor());
                                    }
                                }

                                String userIdString = getUserIdString(users);

                                // reset the since date so the cached messages are appended
                                request.setSinceDate(0);

                                fetchUserData(userIdString, request, model, 0);
                            }
                        });
                    }
                }

                @Override
                public void onMessagesFailed(final APIError apiError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(apiError);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Loads 20 messages around messageId for a searched message. hasMore is forced to false,
         * so no paging follows, and the fresh request with sinceDate 0 makes fetchUserData append
         * them; appendResults then scrolls to messageId.
         */
        private void fetchSurroundingMessages() {
            GetCommunitySurroundingMessagesRequest request = new GetCommunitySurroundingMessagesRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setMessageId(messageId);
            request.setLimit(20);

            V3CommunityService.getInstance(getContext()).getSurroundingMessages(request, new V3CommunityService.SurroundingMessagesListener() {
                @Override
                public void onSurroundingMessagesSucceeded(final CommunityMessageListResponseModel model) {
                    if (getActivity() != null && (isAdded() || !isDetached())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                model.setHasMore(false);

                                List<CommunityUserHashModel> users = new ArrayList<>();
                                for (CommunityMessageModel message : model.getMessages()) {
                                    if (message.getAuthor() != null) {
                                        users.add(message.getAuthor());
                                    }
                                }

                                String userIdString = getUserIdString(users);

                                GetMessagesInTopicRequest request = new GetMessagesInTopicRequest();
                                request.setSessionId(DatabaseService.getSessionId(getContext()));
                                request.setCommunityId(communityId);
                                request.setTopicId(topicId);
                                fetchUserData(userIdString, request, model, 0);
                            }
                        });
                    }
                }

                @Override
                public void onSurroundingMessagesFailed(final APIError apiError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity activity = (AbstractActivity)getActivity();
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
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Starts the normal, non-search load. Both paths ask for the messages to be saved to the
         * database and begin with beforeMessageId 0; with nothing cached, fetchMessages loads the
         * first page, and its sinceDate of 0 makes the result append.
         */
        private void checkForCachedMessages() {
            // Resetting initialized makes the first appendResults scroll to the bottom and keeps
            // the paging listener idle until then.
            this.initialized = false;

            GetMessagesInTopicRequest request = new GetMessagesInTopicRequest();
            request.setBeforeMessageId(0);
            request.setSaveMessagesToDB(true);

            // check if there are messages in the db
            CommunityMessageModel messageModel = DatabaseService.getLatestCommunityMessage(getContext(), this.communityId, this.topicId);
            if (messageModel != null) {
                // The refresh is bounded by the newest cached message's last-updated date, not by
                // its creation date.
                request.setSinceDate(messageModel.getDateLastUpdated());

                fetchLatestMessages(request);
            } else {
                // load latest messages
                fetchMessages(request, 0);
            }
        }

        private void setupAdapter() {
            // The spinner is tinted with the book color, read through the parent's activity
            // reference.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    activity.getBookColor(),
                    PorterDuff.Mode.SRC_IN
            );

            // show loader
            progressLayout.setVisibility(View.VISIBLE);

            // initialize empty text
            emptyText.setWidgetIds(R.mipmap.message_text_outline_256dp,
                    R.string.empty_messages_title,
                    R.string.empty_community_messages);
            // The empty view stays hidden until a load ends with no messages.
            emptyText.setVisibility(View.GONE);

            // if the message id is > 0 then it's a search result
            setBottomBarVisibility();

            // setAdapter must run before the adapter is attached to the list and given its
            // listener below.
            setAdapter();

            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            // stackFromEnd fills the list from the bottom, so a short thread sits against the
            // input with the newest message last.
            layoutManager.setStackFromEnd(true);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            adapter.setListener(new CommunityTopicMessagesRecyclerAdapter.TopicMessagesListener() {
                @Override
                public void onUserPressed(int position) {
                    // Tapping an author opens their contact details only for another user's
                    // message and only when the CONTACTS feature is on for this book.
                    CommunityMessageModel messageModel = adapter.getItemMessageModel(position);
                    // feature 9: contact details
                    if (messageModel.getAuthor().getData().getId() != KnowledgeApp.getInstance().getCurrentAccountUserId() &&
                        DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.CONTACTS)) {

                        // This local bookId shadows the field, so details open under the last
                        // viewed book, while the feature check above used the fragment's bookId.
                        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
                        Intent intent = ContactDetailsPagingActivity.makeIntent(getContext(), bookId, messageModel.getAuthor().getData().getId(), 0, 0);
                        startActivity(intent);
                    }
                }

                @Override
                public void onMentionPressed(int userId) {
                    // Same feature check as onUserPressed, but here a mention of oneself also
                    // opens the details.
                    if (DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.CONTACTS)) {
                        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
                        Intent intent = ContactDetailsPagingActivity.makeIntent(getContext(), bookId, userId, 0, 0);
                        startActivity(intent);
                    }
                }

                @Override
                public void onMessagePressed(View view, int position) {
                    // Builds a popup whose items depend on the message: tagging when its tag info
                    // allows it, viewing tags when tags exist, copying when there is text, and
                    // saving to storage when the STORAGE feature is on and the attachment is not a
                    // link.
                    final CommunityMessageModel model = adapter.getItemMessageModel(position);

                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    popup.setGravity(Gravity.RIGHT);
                    popup.getMenuInflater().inflate(R.menu.popup_message_details, popup.getMenu());

                    MenuItem addTags = popup.getMenu().findItem(R.id.add_tag);
                    MenuItem viewTags = popup.getMenu().findItem(R.id.view_tags);
                    if (model.getTagInfo() != null && model.getTagInfo().isCanTag()) {
                        addTags.setVisible(true);

                        if (model.getTagInfo().getTags() != null) {
                            viewTags.setVisible(true);
                        } else {
                            viewTags.setVisible(false);
                        }
                    } else {
                        addTags.setVisible(false);
                        viewTags.setVisible(false);
                    }

                    // check if the text exists, set visibility
                    MenuItem copyText = popup.getMenu().findItem(R.id.copy_text);
                    if (!TextUtils.isEmpty(model.getText())) {
                        // show clipboard option
                        copyText.setVisible(true);
                    } else {
                        copyText.setVisible(false);
                    }

                    // check if it's allowed to save to storage
                    MenuItem saveToStorage = popup.getMenu().findItem(R.id.save_to_storage);
                    // The storage item's title is passed through BrandingService.replaceStorage
                    // for this book before the popup shows it.
                    saveToStorage.setTitle(BrandingService.replaceStorage(getActivity(), bookId, getString(R.string.community_topic_message_save_to_storage)));
                    if (DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.STORAGE) &&
                        model.getAttachment() != null &&
                        AttachmentTypeEnum.LINK != model.getAttachment().getType()) {
                        // show save to storage overflow options
                        saveToStorage.setVisible(true);
                    } else {
                        saveToStorage.setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.add_tag:
                                    // The tag actions identify the message by the entity type and
                                    // id in its tag info; both items are visible only when that
                                    // tag info is non-null.
                                    Intent intent = AddTagActivity.makeIntent(getContext(), bookId, model.getTagInfo().getEntityTypeId(), model.getTagInfo().getEntityId());
                                    startActivity(intent);
                                    break;
                                case R.id.view_tags:
                                    Intent viewTagsIntent = ViewTagsActivity.makeIntent(getContext(), bookId, model.getTagInfo().getEntityTypeId(), model.getTagInfo().getEntityId());
                                    startActivity(viewTagsIntent);
                                    break;
                                case R.id.save_to_storage:
                                    // move to storage
                                    Intent storageIntent = StorageItemNavigatorActivity.makeIntent(getContext(), bookId, model.getAttachment().getId(), 0, getString(R.string.storage_move_folder_title), false, true);
                                    startActivity(storageIntent);
                                    break;
                                case R.id.copy_text:
                                    ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Html.fromHtml turns the stored markup into text, so the tags
                                    // themselves are not copied.
                                    ClipData clip = ClipData.newPlainText("label", Html.fromHtml(model.getText()));
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    popup.show();
                }
            });

            // Starts empty; the mention lookups fill it later.
            this.usersAdapter = new CommunityUserListAdapter(getContext(), new ArrayList<CommunityUserModel>());
        }

        /**
         * Requests the next older page when the user scrolls within visibleThreshold rows of the
         * top. Example: with firstVisibleItem at 3, hasMore and initialized true and nothing
         * loading, 3 ≤ 5 sends a request before beforeMessageId. The visible positions are
         * recorded on every scroll, even when no page is requested.
         */
        private void setupScrollListener() {
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (hasMore && initialized) {
                        if (!loading && firstVisibleItem <= visibleThreshold) {
                            GetMessagesInTopicRequest request = new GetMessagesInTopicRequest();
                            request.setBeforeMessageId(beforeMessageId);
                            fetchMessages(request, 0);
                            // Set right after the request is made, on the same thread as the
                            // scroll events; the response is posted to that thread later, so it
                            // cannot clear the flag before this line runs.
                            loading = true;
                        }
                    }
                }
            });
        }

        /**
         * Redraws each row of the batch whose attachment has the given media id; the other
         * messages in the batch are not merged.
         */
        private void updateMediaItem(List<CommunityMessageModel> messages, int mediaId) {
            for (CommunityMessageModel model : messages) {
                if (model.getAttachment() != null && model.getAttachment().getId() == mediaId) {
                    adapter.updateItem(model);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Merges a refresh batch: deleted messages are removed, and all others are added or
         * replaced. loading and initialized are set inside the loop, so an empty batch leaves them
         * unchanged.
         */
        private void updateItems(List<CommunityMessageModel> messages) {
            // the batch comes newest first; add it oldest first so the newest ends at the bottom
            for (int i = messages.size() - 1; i >= 0; i--) {
                CommunityMessageModel messageModel = messages.get(i);
                loading = false;
                initialized = true;

                if (!messageModel.isDeleted()) {
                    adapter.addOrUpdateItem(messageModel);
                } else {
                    adapter.removeLineItem(messageModel);
                }
            }

            if (adapter.getItemCount() > 0) {
                emptyText.setVisibility(View.GONE);

                // Pulls the list to the bottom only when the user was near it. Example: with 30
                // rows and the last visible row at 20, 30 - 20 = 10 > 5, so the view stays where
                // the user is reading.
                if (adapter.getItemCount() - lastVisibleItem <= visibleThreshold) {
                    scrollToPosition(adapter.getItemCount() - 1);
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * Adds the first page or a page of older messages and keeps the loading item while more
         * remain. The view is restored to lastVisibleItem shifted by the number of new rows.
         * Example: oldCount 21, then 20 rows added and the loading item re-added gives 41, so 41 -
         * 21 + 10 moves the row that was at 10 to 30.
         */
        private void appendResults(List<CommunityMessageModel> messages) {
            int oldCount = adapter.getItemCount();

            // listView is null once the view binding has been cleared, so a late result changes
            // nothing, not even loading.
            if (listView != null) {
                if (hasMore) {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(messages);
                    adapter.addLoadingItem();

                    // keep the previously visible item in place
                    scrollToPosition(adapter.getItemCount() - oldCount + lastVisibleItem);

                    adapter.notifyDataSetChanged();

                    // The page's last row is its oldest message and becomes the cursor for the
                    // next page; this indexing relies on the page being non-empty.
                    beforeMessageId = messages.get(messages.size() - 1).getId();
                    emptyText.setVisibility(View.GONE);
                } else if (adapter.getItemCount() == 0 && messages.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    // remove the loading item
                    adapter.removeLoadingItem();

                    adapter.addLineItems(messages);

                    // keep the previously visible item in place
                    scrollToPosition(adapter.getItemCount() - oldCount + lastVisibleItem);

                    adapter.notifyDataSetChanged();

                    emptyText.setVisibility(View.GONE);
                }

                // scroll to the bottom of the list on first load
                if (!initialized) {
                    scrollToPosition(adapter.getItemCount() - 1);
                    // Flips to true once, so later pages keep their position instead of jumping to
                    // the bottom.
                    initialized = !initialized;
                }

                // retrieve the most lowered since date
                if (messages.size() > 0) {
                    sinceDate = messages.get(0).getDateCreated();
                }

                // scroll to a searched message if there is any
                if (this.messageId > 0) {
                    // In search mode the list ends on the searched message, overriding the scroll
                    // to the bottom above.
                    adapter.notifyDataSetChanged();
                    scrollToPosition(adapter.getMessagePosition(this.messageId));
                }

                loading = false;
            }
        }

        private void scrollToPosition(int position) {
            LogUtils.d(LOG_TAG, "scrollToPosition: " + position);
            listView.scrollToPosition(position);
        }

        /**
         * Every load path ends here. It requests up to 50 of the listed authors, and the response
         * itself is not read. On success each message's author is replaced by the row from the
         * local community user table, and one of three paths runs: a positive updateMediaId
         * refreshes media rows, a request sinceDate above zero merges an update, and anything else
         * sets hasMore and appends.
         */
        private void fetchUserData(String userIdString, final GetMessagesInTopicRequest messagesRequest, final CommunityMessageListResponseModel model, final int updateMediaId) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(this.communityId);
            request.setUserIds(userIdString);
            request.setLimit(50);
            request.setForMyself(false);

            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onGetUsersSucceeded(CommunityUserListModel userListModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // The spinner hides on every successful result, whichever path
                                    // follows.
                                    progressLayout.setVisibility(View.GONE);

                                    for (CommunityMessageModel messageModel : model.getMessages()) {
                                        if (messageModel.getAuthor() != null) {
                                            // When the user is not stored locally, the author
                                            // becomes a wrapper holding null data.
                                            CommunityUserModel user = DatabaseService.getUserInCommunity(getContext(), communityId, messageModel.getAuthor().getId());

                                            CommunityUserHashModel hashModel = new CommunityUserHashModel();
                                            hashModel.setData(user);
                                            messageModel.setAuthor(hashModel);
                                        }
                                    }

                                    // The media refresh is checked first, so it wins even when the
                                    // request also carries a sinceDate, as the media socket event
                                    // sets both.
                                    if (updateMediaId > 0) {
                                        updateMediaItem(model.getMessages(), updateMediaId);
                                    } else if (messagesRequest.getSinceDate() > 0) {
                                        // if not appending results then update
                                        updateItems(model.getMessages());
                                    } else {
                                        hasMore = model.isHasMore();
                                        appendResults(model.getMessages());
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onGetUsersFailed(final APIError apiError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets paging retry, as in the failure path of
                                // fetchMessages.
                                loading = false;
                                AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(apiError);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Maps author hashes to stored community users in input order, dropping any id not found
         * locally.
         */
        private List<CommunityUserModel> getCommunityUserModels(List<CommunityUserHashModel> users) {
            List<CommunityUserModel> communityUsers = new ArrayList<>();
            for (CommunityUserHashModel user : users) {
                CommunityUserModel userModel = DatabaseService.getUserInCommunity(getContext(), communityId, user.getId());
                if (userModel != null) {
                    communityUsers.add(userModel);
                }
            }

            return communityUsers;
        }

        /**
         * Joins the distinct user ids with commas in first-seen order. Example: authors 7, 3, 7, 9
         * give "7,3,9"; an empty list gives an empty string.
         */
        private String getUserIdString(List<CommunityUserHashModel> list) {
            List<Integer> ids = new ArrayList<>();
            StringBuilder userIdString = new StringBuilder();

            for (CommunityUserHashModel userHashModel : list) {
                int userId = userHashModel.getId();
                if (!ids.contains(userId)) {
                    ids.add(userId);
                }
            }

            for (int i = 0; i < ids.size(); i++) {
                int userId = ids.get(i);

                userIdString.append(userId);

                if ( i+1 < ids.size()) {
                    userIdString.append(",");
                }
            }

            return userIdString.toString();
        }

        /**
         * Started for a result so that onActivityResult can offer a video message when the call
         * returns RESULT_OK.
         */
        private void initializeCallFragment(int callId) {
            // make call activity
            Intent intent = VideoCallActivity.makeIntent(getActivity(), callId, this.bookId);
            startActivityForResult(intent, RC_VIDEO_CALL);
        }
    }
}
