/*
 * Shows the attachments of one community topic as a paged list and opens each one according to its
 * type. The activity passes community, topic and feature ids from its intent into a fragment. The
 * fragment requests a page of attachments, then requests user data for that page's posters, and
 * only after that second reply appends rows, filling poster details from the local database.
 * Scrolling near the end requests the next page, and a refresh event reloads from offset zero.
 * File downloads register a receiver that logs completion analytics and then unregisters itself.
 */
package com.solvoto.devel.activity.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.adapter.CommunityTopicAttachmentAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetCommunityTopicAttachmentsRequest;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityTopicAttachmentListModel;
import com.solvoto.devel.model.community.CommunityTopicAttachmentModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityTopicAttachmentActivity extends AbstractActivity {
    private static final String LOG_TAG = CommunityTopicAttachmentActivity.class.getName();
    /**
     * The three ids travel as extras under the same keys that onCreate reads back, so any intent
     * built another way must use these keys.
     */
    public static Intent makeIntent(Context context, int communityId, int communityTopicId, int bookFeatureId) {
        Intent intent = new Intent(context, CommunityTopicAttachmentActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", communityTopicId);
        intent.putExtra("bookFeatureId", bookFeatureId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();


        // The fragment is created only on a fresh start, because after recreation the fragment
        // manager restores the existing one. Replacing it again would restart its loading. Missing
        // extras default to 0 for the community and topic ids and to -1 for the feature id.
        if (savedInstanceState == null) {
            int communityId = getIntent().getExtras().getInt("communityId", 0);
            int communityTopicId = getIntent().getExtras().getInt("communityTopicId", 0);
            int bookFeatureId = getIntent().getExtras().getInt("bookFeatureId", -1);
            CommunityTopicAttachmentFragment fragment = CommunityTopicAttachmentFragment.newInstance(communityId, communityTopicId, bookFeatureId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        showBackButton();
        // Toolbar colours come from the last viewed book, not from any id carried in the intent.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Holds all loading, paging and click handling for the screen, while the activity only hosts
     * it in R.id.container.
     */
    public static class CommunityTopicAttachmentFragment extends AbstractFragment {

        private Unbinder unbinder;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        private final int DEFAULT_PAGING_COUNT = 50;
        private LinearLayoutManager layoutManager;
        /**
         * While true, the scroll listener requests no further page. It is cleared after a page is
         * appended or the user fetch fails.
         */
        private boolean loading = false;
        /**
         * Set from each reply before appending. While true, the list ends with one loading row,
         * which every offset and limit calculation subtracts.
         */
        private boolean hasMore;
        private int previousTotal = 0;
        /**
         * The next page is requested once the remaining unseen rows are no more than the first
         * visible position plus this value.
         */
        private int visibleThreshold = 5;
        /**
         * Recorded on every scroll and scrolled back to after each append, so rebuilding the
         * adapter keeps the user's place.
         */
        private int firstVisiblePosition;
        /**
         * This is the first page size and the reload size on refresh. appendResults resets it to
         * the number of rows shown, never below DEFAULT_PAGING_COUNT on the last page, so a
         * refresh reloads everything already on screen.
         */
        private int limit = DEFAULT_PAGING_COUNT;
        /**
         * Holds the name of the request started last. Each success handler sets it back to empty.
         */
        private String endpointTag;
        private int communityId, topicId, bookId, bookFeatureId;
        private CommunityTopicAttachmentAdapter adapter;
        /**
         * Holds the last clicked attachment. The download receiver reads its id when a download
         * finishes, so clicking another attachment before then changes the id that is reported.
         */
        private AttachmentModel attachmentModel;
        /**
         * Lets onDestroyView unregister onComplete only while it is registered. The receiver also
         * clears this flag when it fires.
         */
        private boolean receiverRegistered = false;

        public CommunityTopicAttachmentFragment() {
            //necessary empty contstructor
        }

        /**
         * The ids go into the arguments bundle, which survives fragment recreation, and onCreate
         * reads them from there.
         */
        public static CommunityTopicAttachmentFragment newInstance(int communityId, int communityTopicId, int bookFeatureId) {
            CommunityTopicAttachmentFragment fragment = new CommunityTopicAttachmentFragment();
            Bundle args = new Bundle();
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", communityTopicId);
            args.putInt("bookFeatureId", bookFeatureId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            bookFeatureId = getArguments().getInt("bookFeatureId");
            // Analytics events from this screen are tagged with the last viewed book, not with any
            // id passed in.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            adapter = new CommunityTopicAttachmentAdapter(getActivity());
            // The check avoids a second registration, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_layout, container, false);
            // Binding must come before setupView and the first load, since both touch the bound
            // views. The first load asks for offset 0 with the current limit, which is 50 on a new
            // fragment.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            loadAttachments(0, limit);
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
            // Unregistering a receiver that is not registered throws, so the flag guards this call
            // when no download is pending.
            if (receiverRegistered) {
                getContext().unregisterReceiver(onComplete);
                receiverRegistered = false;
            }
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            setHasOptionsMenu(false);
        }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The shared search menu is inflated with its search item hidden, so this screen shows
            // no search action.
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType event){
            // A refresh clears the rows and then reloads from offset 0 with limit, which
            // appendResults has grown to the number of rows already loaded. After two pages of 50,
            // for example, limit is 100, so the whole span comes back in one request.
            if (EventBusActionType.REFRESH_TOPIC_ATTACHMENTS == event){
                adapter.clear();
                loadAttachments(0, limit);
            }
        }

        private void setupView() {
            emptyText.setWidgetIds(R.mipmap.paperclip_256dp, R.string.empty_attachments_title, R.string.empty_community_attachments);
            emptyText.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressBarLayout.setVisibility(View.VISIBLE);
            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // With 50 rows plus the loading row, totalItemCount is 51. If 10 rows are
                    // visible from position 37, then 51 - 10 = 41 is at most 37 + 5 = 42, so the
                    // next page is requested at offset 50.
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // The adapter count must exceed 1 so that a list holding only the loading row
                    // never asks for a page at offset 0.
                    if (!loading && hasMore && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold) && adapter.getItemCount() > 1) { //subtracting 1 accounts for adding a view item to the list
                        // The offset is the row count without the trailing loading row, and later
                        // pages always use the fixed page size rather than limit.
                        loadAttachments(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
                        // The flag is set right after the request starts, so further scroll events
                        // are ignored until appendResults or the failure handler clears it.
                        loading = true;
                    }

                }
            });
            adapter.setListener(new CommunityTopicAttachmentAdapter.AttachmentClickListener() {
                @Override
                public void onAttachmentClicked(int position) {
                    CommunityTopicAttachmentModel model = adapter.getAttachmentItem(position);
                    // Stored before the type checks so that the download receiver can later report
                    // this attachment's id.
                    attachmentModel = model.getAttachment();
                    if (model.getAttachment() != null && model.getAttachment().getType() != null) {
                        if (AttachmentTypeEnum.VIDEO == model.getAttachment().getType()) {
                            // A video with no variations has no playable form yet, so the user
                            // gets a notice instead of the viewer.
                            if (model.getAttachment().getVariations() == null) {
                                new MaterialDialog.Builder(getActivity())
                                        .content(getString(R.string.media_chooser_video_not_ready))
                                        .positiveText(android.R.string.ok)
                                        .show();
                            } else {
                                String mediaPath = AppHelper.getVideoURI(model.getAttachment());
                                // The viewer opens only when a video URI could be built from the
                                // attachment.
                                if (!TextUtils.isEmpty(mediaPath)) {
                                    Intent intent = MediaViewerActivity.makeIntent(getActivity(), model.getAttachment().getType().name(), mediaPath, model.getAttachment().getId(), bookFeatureId);
                                    getActivity().startActivity(intent);
                                }
                            }
                        } else if(AttachmentTypeEnum.IMAGE == model.getAttachment().getType()){
                            Intent intent = MediaViewerActivity.makeIntent(getActivity(), model.getAttachment().getType().name(), model.getAttachment().getUrl(), model.getAttachment().getId(), bookFeatureId);
                            getActivity().startActivity(intent);
                        } else if (AttachmentTypeEnum.FILE == model.getAttachment().getType()) {
                            // Analytics for the download start are chosen by the feature this list
                            // belongs to. Feature ids outside the four cases log nothing, but the
                            // download still starts.
                            switch (bookFeatureId) {
                                case BookFeatureModel.CONTACTS: {
                                    KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadInit(bookId, attachmentModel.getId());
                                    break;
                                }
                                case BookFeatureModel.SUPPORT: {
                                    KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadInit(bookId, attachmentModel.getId());
                                    break;
                                }
                                case BookFeatureModel.FORUM: {
                                    KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadInit(bookId, attachmentModel.getId());
                                    break;
                                }
                                case BookFeatureModel.COMMUNITY: {
                                    KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadInit(bookId, attachmentModel.getId());
                                    break;
                                }
                                default: {
                                    //skip
                                    break;
                                }
                            }
                            // The filter matches every download-complete broadcast, not only this
                            // one. The receiver reports whichever attachment was clicked last and
                            // unregisters on the first broadcast it gets.
                            getContext().registerReceiver(onComplete,
                                    new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            receiverRegistered = true;
                            AppHelper.downloadMedia(getContext(), model.getAttachment().getUrl(), model.getAttachment().getTitle());
                        } else if (model.getAttachment().getType().equals(AttachmentTypeEnum.LINK)){
                            // The link opens through ACTION_VIEW, so another app chosen by the
                            // system handles it.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(model.getAttachment().getLink())));
                        }
                    }

                }
            });

        }

        /**
         * Starts the first request of a two-step chain. Rows change only once the follow-up user
         * request succeeds. The limit parameter hides the field of the same name, so paging calls
         * can pass the fixed page size.
         */
        private void loadAttachments(int offSet, int limit) {
            // The empty view is hidden during every load, and appendResults shows it again only
            // for a topic with no attachments.
            emptyText.setVisibility(View.GONE);
            GetCommunityTopicAttachmentsRequest attachmentsRequest = new GetCommunityTopicAttachmentsRequest();
            attachmentsRequest.setCommunityId(communityId);
            attachmentsRequest.setTopicId(topicId);
            attachmentsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            attachmentsRequest.setOffset(offSet);
            attachmentsRequest.setLimit(limit);

            endpointTag = "getTopicAttachments";
            V3CommunityService.getInstance(getActivity()).getTopicAttachments(attachmentsRequest, new V3CommunityService.GetTopicAttchmentListener() {
                @Override
                public void onEndpointDeprecated() {
                    // On a deprecated endpoint the activity runs its client check, and the list,
                    // the progress view and the loading flag are left as they are.
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onGetTopicAttchmentSucceeded(final CommunityTopicAttachmentListModel model) {
                    endpointTag = "";
                    // The reply may arrive after the fragment has left its activity, so the work
                    // is posted to the UI thread only while it is still attached.
                    if(getActivity() != null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // collect the posters of the result so their userIds can be resolved
                                List<CommunityUserHashModel> userIds = new ArrayList<CommunityUserHashModel>();
                                // A null or empty attachment list leaves userIds empty, so an
                                // empty id string is sent in the user request.
                                if(model.getAttachments() != null) {
                                    if (model.getAttachments().size() > 0) {
                                        for (CommunityTopicAttachmentModel attachment : model.getAttachments()) {
                                            if (attachment.getPostedBy() != null) {
                                                userIds.add(attachment.getPostedBy());
                                            }
                                        }
                                    }
                                }
                                //loop the list of users from the same community and get their information
                                String userIdString = getUserIdString(userIds);
                                // The attachment page is passed along so that it can be appended
                                // once the user data reply arrives.
                                fetchUserData(userIdString, model);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Second step of the chain. It asks for user data on the comma-separated poster ids and,
         * when that succeeds, appends the attachment page it was given.
         */
        private void fetchUserData(String userIdString, final CommunityTopicAttachmentListModel model) {

            GetUsersInCommunityRequest usersInCommunityRequest = new GetUsersInCommunityRequest();
            usersInCommunityRequest.setSessionId(DatabaseService.getSessionId(getActivity()));
            usersInCommunityRequest.setCommunityId(communityId);
            usersInCommunityRequest.setUserIds(userIdString);
            usersInCommunityRequest.setForMyself(false);

            // The tag is overwritten here, so while this request is pending it names the user
            // request rather than the attachment request.
            endpointTag = "getSpecificUsersInCommunity";
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(usersInCommunityRequest, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onGetUsersSucceeded(CommunityUserListModel userListModel) {
                    endpointTag = "";
                    if(getActivity() != null && (isAdded() || !isDetached())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                    // hasMore must be set before appendResults, because that value
                                    // decides whether a loading row is kept at the end of the
                                    // list.
                                    hasMore = model.isHasMore();
                                    appendResults(model.getAttachments());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onGetUsersFailed(final APIError err) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                    // Resetting the flag lets a later scroll retry the page. No
                                    // rows from this page are added.
                                    loading = false;
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(err);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Fills in poster details for each row and merges the page into the adapter, then updates
         * limit, the empty view and the scroll position.
         */
        private void appendResults(List<CommunityTopicAttachmentModel> result) {
            // An error answer (e.g. for a topic just left) carries no list.
            if (result == null) return;
            //loop through and add user data with the userId
            for(CommunityTopicAttachmentModel model : result){
                // Each poster reference is replaced by a new hash model whose data is the user
                // stored locally for this community and that poster's id.
                if(model.getPostedBy() != null) {
                    CommunityUserModel userModel = DatabaseService.getUserInCommunity(this.getContext(), this.communityId, model.getPostedBy().getId());
                    CommunityUserHashModel hashModel = new CommunityUserHashModel();
                    hashModel.setData(userModel);
                    model.setPostedBy(hashModel);
                }
            }

            if (hasMore) {
                // The loading row is removed and added again after the new rows, so it always
                // stays last.
                adapter.removeLoadingItem();
                adapter.addLineItems(result);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                // For example, 100 rows plus the loading row give a count of 101, so limit becomes
                // 100 and a refresh reloads all 100 rows.
                limit = adapter.getItemCount() - 1; //subtracting one accounts for pagination view item
            } else {
                //if adapter empty at the end, this means the topic has no attachments
                if (adapter.getItemCount() == 0 && result.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(result);
                    adapter.notifyDataSetChanged();
                }
                // With no loading row the count equals the row count. 120 rows give a limit of
                // 120, while 20 rows give the default of 50.
                limit = Math.max(adapter.getItemCount(), DEFAULT_PAGING_COUNT);
            }
            loading = false;
            // Restores the position saved by the scroll listener. On the first load this is 0.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Builds a comma-separated list of distinct ids in order of first appearance. For example,
         * posters 7, 3 and 7 give "7,3", and an empty list gives "".
         */
        private String getUserIdString(List<CommunityUserHashModel> list){
            String IdList = "";
            List<Integer> Ids = new ArrayList<Integer>();
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < list.size(); i++){
                int id = list.get(i).getId();
                //consolidate the ids to prevent duplicates
                if(!Ids.contains(id)){
                    Ids.add(id);
                }
            }

            // A comma is added only between ids, so the result has neither a leading nor a
            // trailing comma.
            for(int i = 0; i < Ids.size(); i++){
                int id = Ids.get(i);
                builder.append(id);
                if(i + 1 < Ids.size()){
                    builder.append(",");
                }
            }
            IdList = builder.toString();
            return IdList;
        }

        /**
         * Fires on a download-complete broadcast after an attachment click and logs completion for
         * the feature. It then clears the flag and unregisters itself, so only one completion is
         * logged per registration.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                switch (bookFeatureId) {
                    case BookFeatureModel.CONTACTS: {
                        KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadComplete(bookId, attachmentModel.getId());
                        break;
                    }
                    case BookFeatureModel.SUPPORT: {
                        KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadComplete(bookId, attachmentModel.getId());
                        break;
                    }
                    case BookFeatureModel.FORUM: {
                        KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadComplete(bookId, attachmentModel.getId());
                        break;
                    }
                    case BookFeatureModel.COMMUNITY: {
                        KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadComplete(bookId, attachmentModel.getId());
                        break;
                    }
                    default: {
                        //skip
                        break;
                    }
                }
                // The flag is cleared before unregistering so that onDestroyView does not try to
                // unregister this receiver a second time.
                receiverRegistered = false;
                ctxt.unregisterReceiver(this);
            }
        };
    }

}
