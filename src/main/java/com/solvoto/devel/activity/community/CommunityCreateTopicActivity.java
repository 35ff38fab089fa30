/*
 * Provides a screen for creating a topic inside a community. The activity reads the community and
 * book ids from its intent, places one fragment in its container, and its save menu item asks that
 * fragment to create the topic. The fragment loads the community's folders into a spinner and lets
 * the user add a folder through a dialog whose result returns via onActivityResult. On save it
 * validates the name and folder, then posts the topic. Server callbacks post their view work to
 * the UI thread and skip it once the fragment is detached.
 */
package com.solvoto.devel.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.solvoto.devel.adapter.CommunityFolderAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.communication.community.PostAddFolderRequest;
import com.solvoto.devel.communication.community.PostAddTopicRequest;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.dialog.CreateOrEditFolderDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.user.UserFolderTypeEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomNestedScrollBarView;
import com.solvoto.devel.widgets.CustomSpinner;
import com.solvoto.devel.widgets.RetrieveEditText;

import java.util.ArrayList;
import java.util.List;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

import org.greenrobot.eventbus.EventBus;

public class CommunityCreateTopicActivity extends AbstractActivity {
    private static String LOG_TAG = CommunityCreateTopicActivity.class.getSimpleName();
    /**
     * Both ids come from the launch intent, defaulting to 0 when an extra is absent, and are
     * passed on to the fragment's arguments.
     */
    private int bookId;
    private int communityId;

    /**
     * The extra keys written here must match the ones read back in onCreate.
     */
    public static Intent makeIntent(Context context, int communityId, int bookId) {
        Intent intent = new Intent(context, CommunityCreateTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("bookId", bookId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getIntExtra("bookId", 0);
        communityId = getIntent().getIntExtra("communityId", 0);
        setupToolbar();
        // On recreation the fragment manager restores the existing fragment. A replace here would
        // discard it along with its saved folder selection, so a new fragment is added only on
        // first creation.
        if (savedInstanceState == null) {
            CommunityCreateTopicFragment fragment = CommunityCreateTopicFragment.newInstance(bookId, communityId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The container only ever holds the fragment placed in onCreate, which is what
                // makes the cast hold. The lookup returns null if no fragment has been added yet.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    CommunityCreateTopicFragment createTopicFragment = (CommunityCreateTopicFragment) fragment;
                    createTopicFragment.createTopic();
                }

                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs after createTopic.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        showBackButton();
        getToolbar().setTitle(R.string.community_create_topic_button);
        // Toolbar colors follow the app's last viewed book, not the bookId passed in the intent.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Form for naming the topic, picking or adding a folder, writing a description and choosing
     * whether members may invite others. Bound view fields are valid only between bind in
     * onCreateView and unbind in onDestroyView.
     */
    public static class CommunityCreateTopicFragment extends AbstractFragment {
        @BindView(R.id.scrollView)
        CustomNestedScrollBarView scrollBarView;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.topic_select_folder_label)
        TextView folderSpinnerLabel;
        @BindView(R.id.folder_spinner)
        CustomSpinner foldersSpinner;
        @BindView(R.id.topic_name_wrapper)
        TextInputLayout topicNameWrapper;
        @BindView(R.id.topic_name)
        RetrieveEditText topicNameText;
        @BindView(R.id.create_new_folder)
        ImageView createFolderImage;
        @BindView(R.id.topic_description_wrapper)
        TextInputLayout topicDescriptionWrapper;
        @BindView(R.id.topic_description)
        RetrieveEditText description;
        @BindView(R.id.invitable)
        SwitchCompat invitable;

        private int bookId;
        private int communityId;
        private Unbinder unbinder;
        /**
         * Spinner index of the chosen folder. The value -1 means nothing is chosen yet and becomes
         * 0 before the folders are loaded. It is saved across recreation.
         */
        private int selectedFolderPosition = -1;
        /**
         * Rebuilt on every folder load. It stays null until the first list arrives, and validate
         * treats that as no folder chosen.
         */
        private CommunityFolderAdapter foldersAdapter;
        private List<CommunityFolderModel> folders;
        /**
         * Mirrors the invitable switch. Only the switch listener changes it, and it is sent as the
         * usersCanInvite flag of the new topic.
         */
        private boolean mIsInvitable;
        /**
         * Request code that routes the folder dialog's result back to onActivityResult.
         */
        public static int RC_ADD_FOLDER = 20;

        public static CommunityCreateTopicFragment newInstance(int bookId, int communityId) {
            CommunityCreateTopicFragment fragment = new CommunityCreateTopicFragment();
            Bundle b = new Bundle();
            b.putInt("bookId", bookId);
            b.putInt("communityId", communityId);
            fragment.setArguments(b);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            communityId = getArguments().getInt("communityId");
            folders = new ArrayList<>();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.community_create_topic_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            // Restores the index saved in onSaveInstanceState. It is applied to the spinner once
            // the folders reload.
            if (savedInstanceState != null) {
                selectedFolderPosition = savedInstanceState.getInt("communitySelectedFolderPosition");
            }

            // Runs after bind because setupView uses the bound views and starts the folder
            // request.
            setupView();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the bound fields. The unbinder exists only once onCreateView has run.
            unbinder.unbind();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("communitySelectedFolderPosition", selectedFolderPosition);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the add-folder dialog's OK result is handled. Other request codes or a
            // cancelled dialog leave the form untouched.
            if (requestCode == RC_ADD_FOLDER && resultCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "inside RC_ADD_FOLDER result");
                // The overlay stays visible until one of the callbacks below hides it, or remains
                // shown if the endpoint is reported deprecated.
                progressBarLayout.setVisibility(View.VISIBLE);
                PostAddFolderRequest request = new PostAddFolderRequest();
                request.setCommunityId(communityId);
                request.setSessionId(DatabaseService.getSessionId(getActivity()));
                request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
                // The new folder's title comes from the dialog's "folder" extra.
                request.setTitle(data.getStringExtra("folder"));

                V3CommunityService.getInstance(getActivity()).addNewFolder(request, new V3CommunityService.CommunityAddFolderListener() {

                    @Override
                    public void onEndpointDeprecated() {
                        if (getActivity() != null) {
                            AbstractActivity activity = (AbstractActivity) getActivity();
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onAddFolderSucceeded(final int folderId, final CommunityFoldersModel model) {
                        if (getActivity() != null) {
                            // View work is posted to the UI thread and done only while the
                            // fragment is still attached.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        progressBarLayout.setVisibility(View.GONE);
                                        updateFoldersList(model, folderId);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAddFolderFailed(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress overlay is hidden only while the fragment is
                                    // attached, the error dialog only while the activity is there.
                                    if (isAdded()) {
                                        progressBarLayout.setVisibility(View.GONE);
                                    }

                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    if (activity != null) {
                                        activity.showServerErrorDialog(error);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * A null argument opens the dialog for a new folder. The target fragment and RC_ADD_FOLDER
         * route its result to onActivityResult.
         */
        @OnClick(R.id.create_new_folder)
        void onCreateNewFolder() {
            CreateOrEditFolderDialogFragment dialogFragment = CreateOrEditFolderDialogFragment.newInstance(null);
            dialogFragment.setTargetFragment(this, RC_ADD_FOLDER);
            dialogFragment.show(getFragmentManager(), CreateOrEditFolderDialogFragment.DIALOG_TAG);
        }

        /**
         * Called by the activity's save menu item. It does nothing beyond what validate shows when
         * the form is incomplete.
         */
        private void createTopic() {
            if (validate()) {
                progressBarLayout.setVisibility(View.VISIBLE);
                // validate has already confirmed that the adapter exists and that the selected
                // folder's id is nonzero.
                int folderId = foldersAdapter.getItem(selectedFolderPosition).getId();
                PostAddTopicRequest request = new PostAddTopicRequest();
                request.setSessionId(DatabaseService.getSessionId(getActivity()));
                request.setCommunityId(communityId);
                request.setFolderId(folderId);
                request.setDescription(description.getText().toString());
                request.setTitle(topicNameText.getText().toString());
                // Taken from the flag kept by the switch listener, not read from the switch
                // directly.
                request.setUsersCanInvite(mIsInvitable);

                V3CommunityService.getInstance(getActivity()).addNewTopic(request, new V3CommunityService.CommunityAddTopicListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        if (getActivity() != null) {
                            AbstractActivity activity = (AbstractActivity) getActivity();
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onAddTopicSucceeded(final int topicId, final CommunityFoldersModel model) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The refresh event is posted before the isAdded check, so
                                    // listeners elsewhere refresh their topics even if this
                                    // fragment is gone.
                                    EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    progressBarLayout.setVisibility(View.GONE);
                                    // Goes straight to inviting members for the new topic, then
                                    // finishes this screen so going back does not return to the
                                    // filled form.
                                    Intent intent = CommunityTopicInviteMemberPagingActivity.makeIntent(getActivity(), communityId, topicId);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAddTopicFailed(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        progressBarLayout.setVisibility(View.GONE);
                                    }

                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    if (activity != null) {
                                        activity.showServerErrorDialog(error);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * Rebuilds the spinner from a server folder list and, when addedFolder is not -1, selects
         * the folder with that id. For example, if the filtered list is [id 5, id 9] and
         * addedFolder is 9, selectedFolderPosition becomes 1. An id not in the list leaves the
         * previous position.
         */
        void updateFoldersList(CommunityFoldersModel model, final int addedFolder) {
            Activity context = getActivity();
            // Keeps only folders whose type is null or UNDEFINED; all other types are dropped from
            // the choice.
            folders = Func.filter(model.getFolders(),
                    new Predicate<CommunityFolderModel>() {
                        @Override
                        public boolean apply(CommunityFolderModel folderModel) {
                            boolean result = false;
                            if (folderModel.getType() == null) {
                                result = true;
                            } else if (folderModel.getType() != null && folderModel.getType() == UserFolderTypeEnum.UNDEFINED) {
                                result = true;
                            }

                            return result;
                        }
                    });

            // An empty result gets one blank folder model, so the spinner always has an item at
            // index 0.
            if (folders.size() == 0) {
                folders.add(new CommunityFolderModel());
            }

            foldersAdapter = new CommunityFolderAdapter(context, folders);
            foldersSpinner.setAdapter(foldersAdapter);
            if (-1 != addedFolder) {
                CommunityFolderModel item = Func.first(folders, new Predicate<CommunityFolderModel>() {
                    @Override
                    public boolean apply(CommunityFolderModel communityFolderModel) {
                        return (communityFolderModel.getId() == addedFolder);
                    }
                });

                if (item != null) {
                    selectedFolderPosition = foldersAdapter.getPosition(item);
                }
            }

            // With no added folder, this reapplies the restored or default index set earlier.
            foldersSpinner.setSelection(selectedFolderPosition, false);
            // On focus the spinner takes the book color, hides the keyboard and opens its list. On
            // losing focus it returns to black.
            foldersSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        foldersSpinner.getBackground().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
                        folderSpinnerLabel.setTextColor(activity.getBookColor());

                        InputMethodManager imm = (InputMethodManager) CommunityCreateTopicFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(foldersSpinner.getWindowToken(), 0);
                        foldersSpinner.performClick();
                    } else {
                        foldersSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.SRC_IN);
                        folderSpinnerLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_90));
                    }
                }
            });

            // Selecting or dismissing clears focus, so the tint resets and the next focus opens
            // the list again.
            foldersSpinner.setListener(new CustomSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    foldersSpinner.clearFocus();
                    selectedFolderPosition = position;
                }

                @Override
                public void onDismissed() {
                    foldersSpinner.clearFocus();
                }
            });
        }

        /**
         * Runs after each bind. It tints the views in the book's color, wires the invitable switch
         * and starts the folder load.
         */
        private void setupView() {
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            createFolderImage.getBackground().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            topicNameText.setUnderlineHidden(false);
            topicNameText.setupView(getContext(), topicNameWrapper, activity.getBookColor());
            description.setUnderlineHidden(false);
            description.setupView(getContext(), topicDescriptionWrapper, activity.getBookColor());
            scrollBarView.setScrollBarColor(activity.getBookColor());
            MenuDialogOnClickListener onClickListener = new MenuDialogOnClickListener();
            invitable.setOnCheckedChangeListener(onClickListener);
            // One listener handles both clicks and checked changes, and each path calls
            // toggleInvitable with the switch's current state. A tap therefore sets the same value
            // twice.
            invitable.setOnClickListener(onClickListener);
            queryCommunityFolders();
        }

        private void queryCommunityFolders() {
            AbstractActivity context = (AbstractActivity) getActivity();
            CommunityFoldersDataManager dataManager = new CommunityFoldersDataManager(context);
            // Here -1 means no index was chosen or restored, so the first folder becomes the
            // default.
            if (-1 == selectedFolderPosition) {
                selectedFolderPosition = 0;
            }

            // The hash of a cached entry for this community, if there is one, is sent along with
            // the request.
            CommunityFoldersHashModel modelWithHash = dataManager.selectById(communityId);
            final GetUserTopicsRequest request = new GetUserTopicsRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setHash(modelWithHash != null ? modelWithHash.getHash() : "");

            V3CommunityService.getInstance(context).getTopics(request, new V3CommunityService.CommunityTopicsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onTopicsReceived(final CommunityFoldersModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // Passing -1 means there is no newly added folder to select,
                                    // so the current index is kept.
                                    updateFoldersList(model, -1);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTopicsError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AbstractActivity activity = (AbstractActivity) getActivity();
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
         * Checks the trimmed name first, then the folder. A blank name gets focus and an inline
         * error; a missing adapter or a selected folder id of 0 opens a dialog instead. For
         * example, a name of spaces only fails as empty, while "Notes" with folder id 0 opens the
         * folder dialog, and both return false.
         */
        private boolean validate() {
            boolean isValid = false;
            String topicName = topicNameText.getText().toString().trim();
            if (TextUtils.isEmpty(topicName)) {
                topicNameText.requestFocus();
                topicNameText.setError(getString(R.string.community_create_topic_name_error));
            } else {
                int folderId = foldersAdapter != null ? foldersAdapter.getItem(selectedFolderPosition).getId() : 0;
                if (folderId == 0) {
                    new MaterialDialog.Builder(getContext())
                            .content(R.string.community_create_topic_folder_error)
                            .positiveText(android.R.string.ok)
                            .build().show();
                } else {
                    isValid = true;
                }
            }

            return isValid;
        }

        /**
         * Serves the invitable switch for both clicks and checked changes. The id checks ignore
         * any other view.
         */
        private class MenuDialogOnClickListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.invitable:
                        toggleInvitable(((SwitchCompat) view).isChecked());
                        break;
                }
            }

            private void toggleInvitable(boolean isInvitable) {
                mIsInvitable = isInvitable;
                // The thumb takes the book color when on and a disabled color when off. The track
                // stays medium gray either way.
                invitable.getThumbDrawable().setColorFilter(isInvitable ? activity.getBookColor() : ContextCompat.getColor(getActivity(), R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
                invitable.getTrackDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.invitable:
                        toggleInvitable(isChecked);
                        break;
                }
            }
        }
    }
}
