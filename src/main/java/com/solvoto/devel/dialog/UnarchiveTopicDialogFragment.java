/*
 * Shows a dialog for picking a folder to move an archived topic into, then reports the choice back
 * to the target fragment. onCreate reads the arguments from newInstance and loads the community's
 * cached folders. onCreateDialog inflates the layout, binds the spinner and fills it with those
 * folders minus the topic's current one. The selected index is kept in selectedFolderPosition and
 * saved across recreation. OK sends the chosen folder id and the topic id through onActivityResult
 * with RESULT_OK, while Cancel only dismisses and sends nothing.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.adapter.CommunityFolderListAdapter;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;

import java.util.ArrayList;
import java.util.List;

public class UnarchiveTopicDialogFragment extends DialogFragment {
  public static final String DIALOG_TAG = UnarchiveTopicDialogFragment.class.getName();

  @BindView(R.id.folder_spinner) Spinner foldersSpinner;
  private CommunityFolderListAdapter adapter;
  private Unbinder unbinder;

  /**
   * Stays null when the cache has no entry or an empty folder list, in which case filterList
   * yields an empty list.
   */
  private List<CommunityFolderModel> folders;
  private int communityId;
  private int topicId;
  private int folderId;
  /**
   * Index into the filtered list the spinner shows, not into folders; it is restored in onCreate
   * and reapplied to the spinner in setupSpinner.
   */
  private int selectedFolderPosition;

  /**
   * Creates a UnarchiveTopicDialogFragment instance for moving this topic to a folder.
   *
   * @param folderId folder id the topic is currently in, left out of the choices
   * @param topicId  topic id being unarchived
   * @param communityId   community id of the folders to retrieve and display
   * @return UnarchiveTopicDialogFragment instance
   */
  public static UnarchiveTopicDialogFragment newInstance(int communityId,
                                               int topicId, int folderId) {
    UnarchiveTopicDialogFragment fragment = new UnarchiveTopicDialogFragment();
    Bundle args = new Bundle();
    args.putInt("communityId", communityId);
    args.putInt("communityTopicId", topicId);
    args.putInt("communityFolderId", folderId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These keys must match the ones newInstance writes, and arguments must have been set, as
    // newInstance does, or getArguments fails here.
    communityId = getArguments().getInt("communityId");
    topicId = getArguments().getInt("communityTopicId");
    folderId = getArguments().getInt("communityFolderId");

    if (savedInstanceState != null) {
      selectedFolderPosition = savedInstanceState.getInt("selectedFolder");
    }

    // Runs before onCreateDialog so that setupSpinner can filter whatever this leaves in folders.
    retrieveFolders();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    final View root = LayoutInflater.from(getActivity())
            .inflate(R.layout.unarchive_topic_layout, null);
    // Binding must come before setupSpinner, which uses foldersSpinner; onDestroyView undoes it
    // through unbinder.
    unbinder = ButterKnife.bind(this, root);

    setupSpinner();

    // With autoDismiss(false), each button callback has to dismiss the dialog itself, as both
    // callbacks below do.
    return new MaterialDialog.Builder(getActivity())
            .title(R.string.community_unarchive_topic)
            .customView(root, false)
            .autoDismiss(false)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                // The position indexes the filtered list, not the full folders list. With no
                // folder listed, folder id 0 unarchives the topic without moving it.
                int chosenFolderId = selectedFolderPosition < adapter.getCount()
                        ? adapter.getItem(selectedFolderPosition).getId() : 0;
                Intent data = new Intent();
                data.putExtra("communityFolderId", chosenFolderId);
                data.putExtra("communityTopicId", topicId);
                // The caller must have set a target fragment with setTargetFragment, otherwise
                // getTargetFragment returns null here.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                dialog.dismiss();
              }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
              }
            })
            .build();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the spinner index is saved; the folder list itself is reloaded from the cache in
    // onCreate.
    outState.putInt("selectedFolder", selectedFolderPosition);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  private void retrieveFolders() {
    CommunityFoldersDataManager dataManager = new CommunityFoldersDataManager(getContext());
    // Each level of the cached model is checked for null before the folder list is kept, and an
    // empty list is treated like a missing one.
    CommunityFoldersHashModel hashModel = dataManager.selectById(communityId);
    if (hashModel != null
            && hashModel.getData() != null
            && hashModel.getData().getFolders() != null
            && hashModel.getData().getFolders().size() > 0) {
      folders = hashModel.getData().getFolders();
    }
  }

  private void setupSpinner() {
    List<CommunityFolderModel> filteredFolders = filterList();
    adapter = new CommunityFolderListAdapter(getActivity(), filteredFolders);
    foldersSpinner.setAdapter(adapter);
    // Passing false applies the restored index without animation; after a fresh start the index is
    // 0, the first filtered folder.
    foldersSpinner.setSelection(selectedFolderPosition, false);
    foldersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Records each selection change so the OK callback reads the folder the user last picked.
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedFolderPosition = position;
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
        // nothing being done here.
      }
    });
  }

  /**
   * Returns a new list of the loaded folders, in their original order, leaving out any folder
   * whose id equals folderId. Example: ids 3, 5, 8 with folderId 5 give 3, 8, so spinner position
   * 1 maps to folder 8.
   */
  private List<CommunityFolderModel> filterList() {
    List<CommunityFolderModel> filteredFolders = new ArrayList<>();
    if (folders == null) {
      return filteredFolders;
    }
    for (CommunityFolderModel folderModel : folders) {
      if (folderModel.getId() != folderId) {
        filteredFolders.add(folderModel);
      }
    }
    return filteredFolders;
  }
}
