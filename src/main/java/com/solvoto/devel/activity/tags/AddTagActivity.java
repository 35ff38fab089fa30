/*
 * Shows one entity's tags as a list and lets the user tag or untag options through the tag
 * endpoint. The activity only copies book, entity type and entity id from its intent into
 * AddTagFragment's arguments. The fragment loads the entity's tag details, and each press or
 * removal reported by TagsListRecyclerAdapter builds a request in makeTagRequest and sends it with
 * putTag. Both the load and each put answer with the entity's full tag state, which showTags feeds
 * into the same adapter, so the list changes only from a server reply. A location tag needs a
 * round trip through TagLocationActivity, so its tag id waits in locationTagId, which is kept in
 * the saved instance state, until onActivityResult sends it.
 */
package com.solvoto.devel.activity.tags;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.TagsListRecyclerAdapter;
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

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Tags one entity (a topic message): every tag it may take, with its options. A press tags an
 * option, picks a date or a location (TagLocationActivity); the remove control untags.
 */
public class AddTagActivity extends AbstractActivity {
    private static final String LOG_TAG = AddTagActivity.class.getName();

    /**
     * The three extras are read back in onCreate with a default of 0, so a caller that leaves one
     * out gets id 0 rather than an error.
     */
    public static Intent makeIntent(Context context, int bookId, int entityTypeId, int entityId) {
        Intent intent = new Intent(context, AddTagActivity.class);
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
        setTitle(getString(R.string.tags_add_title));
        showBackButton();
        setColors(bookId);

        // On recreation the fragment manager restores AddTagFragment on its own, so one is added
        // only on first creation; adding it again would put a second fragment in the container.
        if (savedInstanceState == null) {
            Fragment fragment = AddTagFragment.newInstance(bookId,
                    getIntent().getIntExtra("entityTypeId", 0),
                    getIntent().getIntExtra("entityId", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Holds the list, the load and every tag change; its ids come only from the arguments set in
     * newInstance, so they survive recreation.
     */
    public static class AddTagFragment extends AbstractFragment {
        /**
         * Request code for TagLocationActivity in pick mode.
         */
        private final int RC_LOCATION = 10;

        private CustomScrollBarRecyclerView listView;
        private RelativeLayout progressLayout;
        private ProgressBar progressBar;
        private EmptyDataLayout emptyText;

        /**
         * Null until the first answer for the current view arrives; showTags then creates it once
         * and afterwards only updates it.
         */
        private TagsListRecyclerAdapter adapter;
        private int bookId;
        private int entityTypeId;
        private int entityId;
        // The location tag waiting for TagLocationActivity's result.
        private int locationTagId;

        public static AddTagFragment newInstance(int bookId, int entityTypeId, int entityId) {
            AddTagFragment fragment = new AddTagFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("bookId", bookId);
            arguments.putInt("entityTypeId", entityTypeId);
            arguments.putInt("entityId", entityId);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * The ids come from the arguments on every creation. locationTagId is restored on its own
         * because it is set when TagLocationActivity starts and read only when its result comes
         * back, and the fragment may be rebuilt in between.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            entityTypeId = getArguments().getInt("entityTypeId");
            entityId = getArguments().getInt("entityId");
            if (savedInstanceState != null) {
                locationTagId = savedInstanceState.getInt("locationTagId");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("locationTagId", locationTagId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            listView = (CustomScrollBarRecyclerView) view.findViewById(R.id.list);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            emptyText = (EmptyDataLayout) view.findViewById(R.id.list_empty);

            // Tints the spinner with the book colour, taken from the activity field that
            // AbstractFragment provides.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            emptyText.setWidgetIds(R.mipmap.ic_empty_96dp, R.string.empty_tags_title, R.string.empty_tags);
            // The empty view stays hidden until showTags finds the adapter empty, so it doesn't
            // show while the first load is running.
            emptyText.setVisibility(View.GONE);

            // A new view gets a new list, so the adapter is made again with the details.
            adapter = null;
            // Each new view loads the tags from the server again rather than reusing an earlier
            // answer.
            loadTags();
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // TagLocationActivity returns the coordinates as strings.
            if (requestCode == RC_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
                // The result carries only coordinates, so the tag id comes from the value stored
                // when the picker was opened. A cancelled pick sends nothing.
                PutTagToMessageRequest request = makeTagRequest(locationTagId);
                request.setLatitude(Double.parseDouble(data.getStringExtra("latitude")));
                request.setLongitude(Double.parseDouble(data.getStringExtra("longitude")));
                putTag(request);
            }
        }

        /**
         * Shows the spinner, then asks V3GlobalService for the entity's tag details. Results are
         * posted to the UI thread and are dropped if the fragment is no longer added, so views of
         * a detached fragment are never touched.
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
                    // getActivity() is checked before posting and isAdded() is checked again
                    // inside the runnable, because the fragment can be detached between the two.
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
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // On failure the spinner is hidden and the list keeps whatever
                                    // it showed before.
                                    progressLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint hands control to the activity's client check instead
                    // of showing data. This branch calls the activity directly without posting to
                    // the UI thread.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * The first answer builds the adapter and wires tagListener to it; later answers, such as
         * the reply to a put, go through updateTags on the same adapter. In both cases the empty
         * view is shown only when the adapter has no rows.
         */
        private void showTags(EntityTagInfoDetailsModel model) {
            progressLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new TagsListRecyclerAdapter(getContext(), bookId, model);
                adapter.setListener(tagListener);
                listView.setAdapter(adapter);
            } else {
                adapter.updateTags(model);
                adapter.notifyDataSetChanged();
            }

            if (adapter.getItemCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        private TagsListRecyclerAdapter.AddTagListener tagListener = new TagsListRecyclerAdapter.AddTagListener() {
            /**
             * Date and location tags ask for their value first; an option is tagged unless it is
             * already.
             */
            @Override
            public void onItemPressed(int position, int optionPosition) {
                // A negative position or a row without a model is ignored, so a stale press sends
                // nothing.
                if (position < 0 || adapter.getTagModel(position) == null) {
                    return;
                }
                EntityTagDetailsModel tag = adapter.getTagModel(position);

                if (TagTypeEnum.DATE.getId() == tag.getTypeId()) {
                    showDatePicker(tag);
                } else if (TagTypeEnum.LOCATION.getId() == tag.getTypeId()) {
                    // Stored before the picker starts, because onActivityResult has no other way
                    // to know which tag the coordinates belong to.
                    locationTagId = tag.getId();
                    Intent intent = TagLocationActivity.makeIntent(getContext(), bookId);
                    startActivityForResult(intent, RC_LOCATION);
                } else {
                    EntityTagOptionDetailsModel option = tag.getOptions().get(optionPosition);
                    // Pressing an option that is already tagged sends nothing; untagging goes only
                    // through onItemRemoved.
                    if (!option.isTagged()) {
                        PutTagToMessageRequest request = makeTagRequest(tag.getId());
                        // A single option id is sent as text. ViewTagsFragment fills the same kind
                        // of field with a comma-separated list.
                        request.setTagOptionIds(String.valueOf(option.getId()));
                        putTag(request);
                    }
                }
            }

            @Override
            public void onItemRemoved(int position, int optionPosition) {
                // Untags just the pressed option, without checking whether it is shown as tagged;
                // the reply's state then replaces the list.
                if (position < 0 || adapter.getTagModel(position) == null) {
                    return;
                }
                EntityTagDetailsModel tag = adapter.getTagModel(position);
                EntityTagOptionDetailsModel option = tag.getOptions().get(optionPosition);

                PutTagToMessageRequest request = makeTagRequest(tag.getId());
                request.setUntagOptionIds(String.valueOf(option.getId()));
                putTag(request);
            }
        };

        /**
         * Tag dates are shown in UTC, so the picked day is sent as its UTC midnight.
         */
        private void showDatePicker(final EntityTagDetailsModel tag) {
            // The dialog opens on today's date in the device's time zone.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // clear() zeroes the hour, minutes, seconds and milliseconds, so only the
                    // picked day counts. The month arrives zero-based, the same base Calendar
                    // uses, so it is passed on unchanged.
                    date.clear();
                    date.set(year, month, day);

                    PutTagToMessageRequest request = makeTagRequest(tag.getId());
                    request.setDate(date.getTimeInMillis());
                    putTag(request);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }

        /**
         * Fills the fields that every tag change shares: session, entity type, entity and tag.
         * Callers then add option ids, a date or coordinates.
         */
        private PutTagToMessageRequest makeTagRequest(int tagId) {
            PutTagToMessageRequest request = new PutTagToMessageRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setEntityTypeId(entityTypeId);
            request.setEntityId(entityId);
            request.setTagId(tagId);
            return request;
        }

        /**
         * PUT /api/tags/entities/{type}/{id}; the answer holds the entity's tags as they are now.
         */
        private void putTag(PutTagToMessageRequest request) {
            // The spinner stays up until the reply. A success goes through showTags exactly like
            // the first load; a failure hides the spinner and shows the server error.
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
                public void onMessageTagUpdateFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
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
    }
}
