/*
 * Lists the tags already set on one entity, opens a location tag's point on the map, and removes
 * the options the viewer may untag. The activity copies book, entity type and entity id from its
 * intent into ViewTagsFragment's arguments. The fragment loads the entity's tag details and builds
 * a ViewTagsRecyclerAdapter from them. Each removal sends one request whose reply, the entity's
 * current tags, goes back through showTags. Failures from both the load and the removal are shown
 * through showError.
 */
package com.solvoto.devel.activity.tags;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.ViewTagsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.tags.GetTagEntityDetailsRequest;
import com.solvoto.devel.communication.tags.PutTagToMessageRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.tags.EntityTagDetailsModel;
import com.solvoto.devel.model.tags.EntityTagInfoDetailsModel;
import com.solvoto.devel.model.tags.EntityTagOptionDetailsModel;
import com.solvoto.devel.model.tags.TagTypeEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

/**
 * The tags set on one entity (a topic message), who set them, and their removal where the viewer
 * may untag. A location tag opens its point on the map.
 */
public class ViewTagsActivity extends AbstractActivity {
    private static final String LOG_TAG = ViewTagsActivity.class.getName();

    /**
     * onCreate reads each extra with a default of 0, so a missing extra becomes id 0.
     */
    public static Intent makeIntent(Context context, int bookId, int entityTypeId, int entityId) {
        Intent intent = new Intent(context, ViewTagsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("entityTypeId", entityTypeId);
        intent.putExtra("entityId", entityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        int bookId = getIntent().getIntExtra("bookId", 0);
        setTitle(getString(R.string.tags_view_title));
        showBackButton();
        setColors(bookId);

        // A restored activity already holds the fragment it had, so a new ViewTagsFragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = ViewTagsFragment.newInstance(bookId,
                    getIntent().getIntExtra("entityTypeId", 0),
                    getIntent().getIntExtra("entityId", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static class ViewTagsFragment extends AbstractFragment {
        private CustomScrollBarRecyclerView listView;
        private RelativeLayout progressLayout;
        private ProgressBar progressBar;
        private EmptyDataLayout emptyText;

        private ViewTagsRecyclerAdapter adapter;
        private int bookId;
        private int entityTypeId;
        private int entityId;

        public static ViewTagsFragment newInstance(int bookId, int entityTypeId, int entityId) {
            ViewTagsFragment fragment = new ViewTagsFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("bookId", bookId);
            arguments.putInt("entityTypeId", entityTypeId);
            arguments.putInt("entityId", entityId);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Unlike AddTagFragment, this fragment keeps no state between requests, so only the
         * arguments are read and nothing is saved.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            entityTypeId = getArguments().getInt("entityTypeId");
            entityId = getArguments().getInt("entityId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            listView = (CustomScrollBarRecyclerView) view.findViewById(R.id.list);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            emptyText = (EmptyDataLayout) view.findViewById(R.id.list_empty);

            // Tints the spinner with the book colour from the activity field that AbstractFragment
            // provides.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            emptyText.setWidgetIds(R.mipmap.ic_empty_96dp, R.string.empty_tags_title, R.string.empty_tags);
            // Hidden until showTags knows whether the answer has any rows.
            emptyText.setVisibility(View.GONE);

            // Each new view fetches the tags from the server again.
            loadTags();
            return view;
        }

        /**
         * Shows the spinner and requests the entity's tag details. A success is posted to the UI
         * thread and kept only while the fragment is added; a failure is passed straight to
         * showError, which does its own posting.
         */
        private void loadTags() {
            progressLayout.setVisibility(View.VISIBLE);

            GetTagEntityDetailsRequest request = new GetTagEntityDetailsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setEntityTypeId(entityTypeId);
            request.setEntityId(entityId);

            V3GlobalService.getInstance(getContext()).getTagEntityDetails(request, new V3GlobalService.TagEntityDetailsListener() {
                @Override
                public void onTagDetails(final EntityTagInfoDetailsModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showTags(model);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTagDetailsFailed(final APIError error) {
                    showError(error);
                }

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint runs the activity's client check instead of showing
                    // data.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * The adapter keeps only tags with a tagged option, so it is made again from each answer.
         */
        private void showTags(EntityTagInfoDetailsModel model) {
            progressLayout.setVisibility(View.GONE);
            adapter = new ViewTagsRecyclerAdapter(getContext(), bookId, model.getTags());
            adapter.setListener(tagListener);
            listView.setAdapter(adapter);

            // The empty view is shown when the adapter keeps no rows, for example when no option
            // of any tag is tagged.
            if (adapter.getItemCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        private ViewTagsRecyclerAdapter.TagSelectedListener tagListener = new ViewTagsRecyclerAdapter.TagSelectedListener() {
            @Override
            public void onTagPressed(int position) {
                // A negative position is ignored, so a press on a row that is no longer bound does
                // nothing.
                if (position < 0) {
                    return;
                }
                EntityTagDetailsModel tag = adapter.getTagItem(position);
                // Only location tags react to a press; for other types a press does nothing.
                if (TagTypeEnum.LOCATION.getId() == tag.getTypeId()) {
                    // The point is read from the first option, and TagLocationActivity is started
                    // to show it, not for a result.
                    EntityTagOptionDetailsModel option = tag.getOptions().get(0);
                    Intent intent = TagLocationActivity.makeIntent(getContext(), bookId, option.getLatitude(), option.getLongitude());
                    startActivity(intent);
                }
            }

            /**
             * Untags every tagged option of the tag that the viewer may untag.
             */
            @Override
            public void onTagRemovePressed(int position) {
                if (position < 0) {
                    return;
                }
                EntityTagDetailsModel tag = adapter.getTagItem(position);
                StringBuilder untagOptionIds = new StringBuilder();
                // Joins the qualifying ids with commas. For options 4 (tagged, may untag), 7
                // (tagged, may not) and 9 (tagged, may untag) the text is "4,9".
                for (EntityTagOptionDetailsModel option : tag.getOptions()) {
                    if (option.isTagged() && option.isCanUntag()) {
                        if (untagOptionIds.length() > 0) {
                            untagOptionIds.append(",");
                        }
                        untagOptionIds.append(option.getId());
                    }
                }
                // When no option qualifies, nothing is sent and the press has no effect.
                if (TextUtils.isEmpty(untagOptionIds)) {
                    return;
                }

                // The request carries only untag ids: no option to tag, no date and no point.
                PutTagToMessageRequest request = new PutTagToMessageRequest();
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setEntityTypeId(entityTypeId);
                request.setEntityId(entityId);
                request.setTagId(tag.getId());
                request.setUntagOptionIds(untagOptionIds.toString());
                removeTag(request);
            }
        };

        /**
         * The spinner stays up until the reply. A success rebuilds the list from the entity's tags
         * in the reply; a failure goes through showError.
         */
        private void removeTag(PutTagToMessageRequest request) {
            progressLayout.setVisibility(View.VISIBLE);

            V3GlobalService.getInstance(getContext()).putTagToMessage(request, new V3GlobalService.PutTagToMessageListener() {
                @Override
                public void onMessageTagUpdated(final EntityTagInfoDetailsModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    showTags(model);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onMessageTagUpdateFailed(APIError error) {
                    showError(error);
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

        /**
         * Can be called from any thread because it posts to the UI thread. It hides the spinner
         * only while the fragment is added, and it still shows the error dialog whenever an
         * activity is attached.
         */
        private void showError(final APIError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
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
    }
}
