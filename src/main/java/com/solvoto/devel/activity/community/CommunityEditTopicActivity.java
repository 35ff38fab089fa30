/*
 * A screen for editing an existing community topic's title, description and whether users may
 * invite others. The activity reads the community and topic ids from its intent and places a
 * fragment carrying them in the container, but only on first creation. The toolbar's save item
 * finds that fragment and calls its editTopic. The fragment loads the topic from the local
 * database, fills the form (saved instance state wins over database values) and sends an edit
 * request through the community service. On success it hides the keyboard, posts a refresh event
 * and finishes the activity; on failure it shows the server error dialog.
 */
package com.solvoto.devel.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.EditCommunityTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.RetrieveEditText;

import org.greenrobot.eventbus.EventBus;

public class CommunityEditTopicActivity extends AbstractActivity {

    /**
     * The extras use the same keys that onCreate reads back, and a missing extra reads as 0 there.
     */
    public static Intent makeIntent(Context context, int communityId, int communityTopicId) {
        Intent intent = new Intent(context, CommunityEditTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", communityTopicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        // On recreation the fragment manager restores the existing fragment. Skipping this block
        // keeps that fragment and its saved form state instead of replacing it with a fresh one.
        if (savedInstanceState == null) {
            int communityId = getIntent().getIntExtra("communityId", 0);
            int communityTopicId = getIntent().getIntExtra("communityTopicId", 0);

            CommunityEditTopicFragment fragment = CommunityEditTopicFragment.newInstance(communityId, communityTopicId);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);

        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The container is assumed to hold this fragment type, so the cast throws
                // ClassCastException for any other fragment. Returning false lets the item go on
                // through normal menu handling after the save starts.
                Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragmentById != null) {
                    CommunityEditTopicFragment editTopicFragment = (CommunityEditTopicFragment) fragmentById;
                    editTopicFragment.editTopic();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        showBackButton();
        setTitle(R.string.community_edit_topic);
        // Toolbar colors follow the app's last viewed book id.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class CommunityEditTopicFragment extends AbstractFragment  {
        private Unbinder unbinder;
        /**
         * Filled by ButterKnife.bind in onCreateView and set to null by unbind in onDestroyView.
         * These fields are valid only between those two calls.
         */
        @BindView(R.id.scrollView) CustomNestedScrollBarView scrollBarView;
        @BindView(R.id.progress_bar_layout) RelativeLayout progressBarLayout;
        @BindView(R.id.topic_select_folder_label) TextView topicSelectFolderLabel;
        @BindView(R.id.folder_layout) RelativeLayout folderLayout;

        @BindView(R.id.topic_name_wrapper) TextInputLayout topicNameWrapper;
        @BindView(R.id.topic_name) RetrieveEditText etTopicName;
        @BindView(R.id.topic_description_wrapper) TextInputLayout topicDescriptionWrapper;
        @BindView(R.id.topic_description) RetrieveEditText etDescription;
        @BindView(R.id.invitable) SwitchCompat invitableSwitch;

        /**
         * The ids come from the arguments. title, description and isInvitable hold the form values
         * that onSaveInstanceState carries across recreation.
         */
        private int communityId;
        private int topicId;
        private String title;
        private String description;
        private boolean isInvitable;
        private CommunityTopicModel communityTopicModel;

        /**
         * Fragments are rebuilt through a public no-argument constructor, so all inputs travel in
         * the arguments bundle instead.
         */
        public CommunityEditTopicFragment() {
        }

        /**
         * The ids are stored in arguments so they survive recreation, when the fragment comes back
         * through the empty constructor.
         */
        public static CommunityEditTopicFragment newInstance(int communityId, int communityTopicId) {
            CommunityEditTopicFragment fragment = new CommunityEditTopicFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", communityTopicId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.communityId = getArguments().getInt("communityId");
            this.topicId = getArguments().getInt("communityTopicId");

            // The topic is read from the local database by both ids. Its getters are called right
            // away, so the topic must already be stored locally for this screen to open.
            communityTopicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);

            this.title = communityTopicModel.getTitle();
            this.description = communityTopicModel.getDescription();
            this.isInvitable = communityTopicModel.isUsersCanInvite();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.community_create_topic_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            // onCreate runs again on recreation and reloads database values. These saved values
            // then overwrite them, including the stored model.
            if (savedInstanceState != null) {
                title = savedInstanceState.getString("communityTopicName");
                description = savedInstanceState.getString("communityDescription");
                isInvitable = savedInstanceState.getBoolean("communityTopicInvitable");
                communityTopicModel = savedInstanceState.getParcelable("communityTopicModel");
            }

            setupView();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Sets every bound field to null. A second call on the same binding throws
            // IllegalStateException.
            unbinder.unbind();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("communityTopicName", title);
            outState.putString("communityDescription", description);
            outState.putBoolean("communityTopicInvitable", isInvitable);
            outState.putParcelable("communityTopicModel", communityTopicModel);
        }

        private void setupView() {
            MenuDialogOnClickListener onClickListener = new MenuDialogOnClickListener();

            // Both text inputs and the scroll bar take the activity's book color.
            etTopicName.setupView(getContext(), topicNameWrapper, activity.getBookColor());
            etDescription.setupView(getContext(), topicDescriptionWrapper, activity.getBookColor());

            scrollBarView.setScrollBarColor(activity.getBookColor());

            // The folder picker in the shared layout is hidden, and no folder is set on the edit
            // request.
            topicSelectFolderLabel.setVisibility(View.GONE);
            folderLayout.setVisibility(View.GONE);

            // One listener handles both clicks and checked-state changes, and both paths recolor
            // the thumb.
            invitableSwitch.setOnClickListener(onClickListener);
            invitableSwitch.setOnCheckedChangeListener(onClickListener);

            // The first tint comes from the switch's state as inflated, before the stored value is
            // applied below. For example, checked gives the book color and unchecked gives
            // switch_disable_color. The track is always medium gray.
            int thumbColor = (invitableSwitch.isChecked()) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color);
            invitableSwitch.getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
            invitableSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);

            etTopicName.setText(title);
            etDescription.setText(description);

            // The listener was registered before this point, so a setChecked that changes the
            // state fires onCheckedChanged and recolors the thumb. For example, if the switch
            // inflates unchecked and isInvitable is true, setChecked(true) calls
            // toggleInvitable(true) and the thumb turns the book color. If the state does not
            // change, no callback fires and the tint set above stays.
            if (isInvitable) {
                invitableSwitch.setChecked(true);
            } else {
                invitableSwitch.setChecked(false);
            }
        }

        private void editTopic() {
            // Stays visible until the success or failure callback hides it.
            progressBarLayout.setVisibility(View.VISIBLE);

            EditCommunityTopicRequest request = new EditCommunityTopicRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            // The text and switch values are read from the widgets at save time, not from the
            // title and description fields. An owner id of 0 is sent when the topic has no owner.
            request.setOwnerUserId(communityTopicModel.getOwner() != null ? communityTopicModel.getOwner().getId() : 0);
            request.setDescription(etDescription.getText().toString());
            request.setTitle(etTopicName.getText().toString());

            if (invitableSwitch.isChecked()) {
                request.setUsersCanInvite(true);
            } else {
                request.setUsersCanInvite(false);
            }

            // Callbacks may arrive after the fragment has left its activity. Each one checks
            // getActivity before it touches the UI.
            V3CommunityService.getInstance(getActivity()).editTopic(request, new V3CommunityService.EditTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = ((AbstractActivity) getActivity());
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onEditTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    if (getActivity() != null) {
                        // Moves the view work and finish onto the UI thread, so the code does not
                        // depend on which thread the service calls back on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // Focus moves to the name field so its window token can be used to
                                // hide the soft keyboard before the screen closes.
                                etTopicName.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etTopicName.getWindowToken(), 0);
                                progressBarLayout.setVisibility(View.GONE);

                                //Event Bus action to refresh back fragment
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);

                                // Closing the activity returns to the previous screen, which has
                                // just received the refresh event.
                                getActivity().finish();
                            }
                        });
                    }
                }

                @Override
                public void onEditTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the progress bar is guarded by isAdded. The error dialog is
                                // shown through the activity while it is still attached.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }

                                AbstractActivity activity = ((AbstractActivity) getActivity());
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Reacts only to the invitable switch's id; any other view falls through to default and
         * does nothing.
         */
        class MenuDialogOnClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.invitable:
                        // A tap toggles the switch before this runs, so isChecked gives the new
                        // state. onCheckedChanged has already applied the same color for it.
                        boolean checked = ((SwitchCompat) view).isChecked();
                        toggleInvitable(checked);

                        break;

                    default:
                        break;
                }

            }

            private void toggleInvitable(boolean checked) {
                // For example, checked gives the book color and unchecked gives
                // switch_disable_color. The track is reset to medium gray either way.
                int color = (checked) ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color);
                invitableSwitch.getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                invitableSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // This also fires for setChecked calls from code, such as the one in setupView,
                // whenever the state actually changes.
                switch (compoundButton.getId()) {
                    case R.id.invitable:
                        toggleInvitable(isChecked);

                        break;

                    default:
                        break;
                }
            }
        }
    }
}
