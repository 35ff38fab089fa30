/*
 * Lets the user pick a destination folder within a community and returns that folder's id to the
 * target fragment. The spinner lists the community's locally stored folders with a positive id,
 * and OK sends the selected one's id as a "folderId" extra with RESULT_OK. The plus icon opens
 * CreateOrEditFolderDialogFragment aimed back at this fragment. Its title result triggers a server
 * add-folder request, and on success setupSpinner rebuilds the list. selectedFolderPosition and
 * adapter are shared by the spinner listener, the OK handler and each rebuild.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.CommunityFolderAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.PostAddFolderRequest;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveTopicDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = MoveTopicDialogFragment.class.getName();

    /**
     * Read from the arguments in onCreate; communityId picks which folders are loaded and where
     * new ones are added.
     */
    private int communityId, folderId;

    private Unbinder unbinder;

    /**
     * Index, not id, of the spinner choice; it starts at 0, and each rebuild reselects the same
     * index in the new list.
     */
    private int selectedFolderPosition;
    private CommunityFolderAdapter adapter;

    @BindView(R.id.folder_spinner) Spinner foldersSpinner;
    @BindView(R.id.create_new_folder) ImageView createFolderImage;


    /**
     * Request code that marks results coming back from the create-folder dialog.
     */
    private static int RC_ADD_FOLDER = 20;

    public static MoveTopicDialogFragment newInstance(int communityId, int folderId) {
        MoveTopicDialogFragment moveTopicDialogFragment = new MoveTopicDialogFragment();

        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putInt("communityId", communityId);
        argumentsBundle.putInt("folderId", folderId);

        moveTopicDialogFragment.setArguments(argumentsBundle);

        return moveTopicDialogFragment;
    }

    private int lightColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        communityId = getArguments().getInt("communityId");
        folderId = getArguments().getInt("folderId");

        // Tint for the create-folder icon, taken from the last viewed book's color.
        lightColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.move_topic_layout, null);
        // Binding must precede setupSpinner, which uses the bound spinner and icon; the unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        setupSpinner();

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.community_settings_move_topic)
                .customView(view, false)
                .autoDismiss(false)

                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // With no folders, OK does nothing and, since autoDismiss is off, the
                        // dialog stays open.
                        if (adapter.getCount() == 0) {
                            return;
                        }
                        CommunityFolderModel model = adapter.getItem(selectedFolderPosition);

                        Intent data = new Intent();
                        data.putExtra("folderId", model.getId());

                        // Requires a target fragment set by the caller before showing.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();

                    }
                }).build();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results are passed over.
        if (requestCode == RC_ADD_FOLDER && resultCode == Activity.RESULT_OK) {

            LogUtils.d(DIALOG_TAG, "inside RC_ADD_FOLDER result");

            PostAddFolderRequest request = new PostAddFolderRequest();
            request.setCommunityId(communityId);
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            // The new folder's title comes from the "folder" extra of the create-folder result.
            request.setTitle(data.getStringExtra("folder"));

            V3CommunityService.getInstance(getActivity()).addNewFolder(request, new V3CommunityService.CommunityAddFolderListener() {
                @Override
                public void onAddFolderSucceeded(int statuscode, CommunityFoldersModel response) {
                    // The rebuild is posted to the UI thread because it touches views. The
                    // response itself is not read; the list is reloaded from local storage.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setupSpinner();
                            }
                        });
                }

                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        // Assumes the host is an AbstractActivity.
                        AbstractActivity abstractActivity = ((AbstractActivity)getActivity());
                        abstractActivity.performClientCheck();
                    }
                }

                @Override
                public void onAddFolderFailed(final APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity can detach between posting
                                // and running.
                                if (getActivity() != null) {
                                    ((AbstractActivity)getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    @OnClick(R.id.create_new_folder)
    public void onCreateNewFolder() {

        CreateOrEditFolderDialogFragment createOrEditFolderDialogFragment = CreateOrEditFolderDialogFragment.newInstance(null);
        // Targeting this fragment with RC_ADD_FOLDER routes the new title to onActivityResult
        // above.
        createOrEditFolderDialogFragment.setTargetFragment(MoveTopicDialogFragment.this, RC_ADD_FOLDER);
        createOrEditFolderDialogFragment.show(getFragmentManager(), CreateOrEditFolderDialogFragment.DIALOG_TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setupSpinner() {
        createFolderImage.setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

        List<CommunityFolderModel> filteredFolders = filterList();

        // A fresh adapter and listener replace any previous ones on each call, so the OK handler
        // always reads from the latest list.
        adapter = new CommunityFolderAdapter(getActivity(), filteredFolders);
        foldersSpinner.setAdapter(adapter);
        foldersSpinner.setSelection(selectedFolderPosition, false);

        foldersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFolderPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the spinner list from the folders stored for communityId, keeping only ids above 0;
     * ids 0, 3, -1 and 7 give 3 and 7. The selectById result is used without a null check, so the
     * community's folders must already be stored.
     */
    private List<CommunityFolderModel> filterList() {
        List<CommunityFolderModel> folders = new ArrayList<>();

        CommunityFoldersDataManager dataManager = new CommunityFoldersDataManager(getContext());
        CommunityFoldersHashModel hashModel = dataManager.selectById(communityId);

        for(CommunityFolderModel folderModel : hashModel.getData().getFolders()) {
            if(folderModel.getId() > 0) {
                folders.add(folderModel);
            }
        }

        return folders;
    }
}
