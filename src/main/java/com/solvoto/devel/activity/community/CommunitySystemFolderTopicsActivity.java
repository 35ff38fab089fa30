/*
 * Shows the topics of one community system folder and lets the user unarchive a topic. makeIntent
 * packs the community id, folder id and title into extras. onCreate reads them and hands the ids
 * to a fragment. The fragment reads the folder from the local database and lists its topics.
 * Tapping a topic opens an unarchive dialog whose result comes back through onActivityResult and
 * starts a server request. Success shows a confirmation that opens the topic detail screen and
 * closes this activity. Failure shows the activity's server error dialog.
 */
package com.solvoto.devel.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.CommunitySystemFolderRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.UnArchiveTopicRequest;
import com.solvoto.devel.dialog.UnarchiveTopicDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.DividerItemDecoration;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;

public class CommunitySystemFolderTopicsActivity extends AbstractActivity {

  private static final String LOG_TAG = CommunitySystemFolderTopicsActivity.class.getSimpleName();

  /**
   * These extra keys must match the ones read in onCreate and setupToolbar.
   */
  public static Intent makeIntent(Context context, int communityId, int folderId, String title) {
    Intent intent = new Intent(context, CommunitySystemFolderTopicsActivity.class);
    intent.putExtra("communityId", communityId);
    intent.putExtra("communityFolderId", folderId);
    intent.putExtra("communityTopicName", title);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.d(LOG_TAG, "onCreate() called");

    // A missing extra gives -1, which is passed to the fragment unchanged.
    int communityId = getIntent().getIntExtra("communityId", -1);
    int folderId = getIntent().getIntExtra("communityFolderId", -1);

    setupToolbar();
    // After recreation the fragment manager restores the existing fragment, so a fragment is added
    // only on first creation. Adding one every time would stack a second copy in the container.
    if (savedInstanceState == null) {
      CommunitySystemFolderTopicsFragment fragment =
        CommunitySystemFolderTopicsFragment.newInstance(communityId, folderId);
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
  }

  private void setupToolbar() {
    String title = getIntent().getExtras().getString("communityTopicName");
    setTitle(title);
    showBackButton();
    // Colors follow the last viewed book id kept by the app singleton, not the community.
    setColors(KnowledgeApp.getInstance().getLastViewedBookId());
  }

  public static class CommunitySystemFolderTopicsFragment extends AbstractFragment {

    /**
     * Pairs the dialog's target-fragment request with the check in onActivityResult.
     */
    private final int RC_UNARCHIVE_TOPIC = 10;

    private CommunitySystemFolderRecyclerAdapter adapter;
    private Unbinder unbinder;
    private LinearLayoutManager layoutManager;
    private int communityId;
    private int folderId;
    /**
     * Captured once in onCreate and used later for the topic detail intent.
     */
    private int bookId;

    @BindView(R.id.list) CustomScrollBarRecyclerView listView;
    @BindView(R.id.list_empty) EmptyDataLayout emptyText;
    @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    public static CommunitySystemFolderTopicsFragment newInstance(int communityId, int folderId) {
      CommunitySystemFolderTopicsFragment fragment = new CommunitySystemFolderTopicsFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("communityId", communityId);
      bundle.putInt("communityFolderId", folderId);
      fragment.setArguments(bundle);

      return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // These come from the bundle built in newInstance; getInt yields 0 for a missing key.
      this.communityId = getArguments().getInt("communityId");
      this.folderId = getArguments().getInt("communityFolderId");
      this.bookId = KnowledgeApp.getInstance().getLastViewedBookId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
      // Binding must come before setupView and loadDataFromDB, because both dereference the bound
      // fields. The unbinder is released in onDestroyView.
      unbinder = ButterKnife.bind(this, view);
      setupView();
      // The list is rebuilt from the database on every view creation, so returning from the back
      // stack shows the stored state.
      loadDataFromDB();
      return view;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      LogUtils.d(LOG_TAG, "in onActivityResult");
      // Only a confirmed result from the unarchive dialog triggers the request. Cancelling or
      // other request codes are ignored.
      if (requestCode == RC_UNARCHIVE_TOPIC && resultCode == RESULT_OK) {
        LogUtils.d(LOG_TAG, "inside RC_UNARCHIVE_TOPIC result");
        // The folder id comes from the dialog's result data rather than the field; a missing extra
        // becomes 0.
        int folderId = data.getIntExtra("communityFolderId", 0);
        int topicId = data.getIntExtra("communityTopicId", 0);
        processUnarchiveRequest(folderId, topicId);
      }
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // This nulls the bound views. Later network callbacks therefore check getView or isAdded
      // before touching progressLayout.
      unbinder.unbind();
    }

    private void setupView() {
      progressBar.getIndeterminateDrawable()
        .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
      emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_community_topics_title,
        R.string.community_system_folder_empty);
      // The empty state stays hidden until loadDataFromDB decides whether there is data.
      emptyText.setVisibility(View.GONE);
      listView.setScrollBarColor(activity.getBookColor());
      layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      listView.setLayoutManager(layoutManager);
      listView.addItemDecoration(new DividerItemDecoration(getActivity()));
    }

    private void loadDataFromDB() {
      CommunityFolderModel folderModel =
        DatabaseService.getCommunityFolder(getContext(), communityId, folderId);
      // The empty layout is shown if the folder is absent, its topic list is null, or the list has
      // zero entries. In that case no adapter is set at all.
      if (folderModel != null && folderModel.getTopics() != null && folderModel.getTopics()
        .size() > 0) {
        emptyText.setVisibility(View.GONE);
        adapter = new CommunitySystemFolderRecyclerAdapter(getContext(), folderModel.getTopics());
        adapter.setListener(new CommunitySystemFolderRecyclerAdapter.SystemFolderListener() {
          @Override public void onTopicPressed(int position) {
            // The adapter position maps straight to a topic, whose id is sent to the dialog.
            CommunityTopicModel model = adapter.getItem(position);
            UnarchiveTopicDialogFragment dialogFragment =
              UnarchiveTopicDialogFragment.newInstance(communityId, model.getId(), folderId);
            // Setting this fragment as target sends the dialog's result to onActivityResult with
            // RC_UNARCHIVE_TOPIC.
            dialogFragment.setTargetFragment(CommunitySystemFolderTopicsFragment.this,
              RC_UNARCHIVE_TOPIC);
            dialogFragment.show(getFragmentManager(), UnarchiveTopicDialogFragment.DIALOG_TAG);
          }
        });
        listView.setAdapter(adapter);
      } else {
        emptyText.setVisibility(View.VISIBLE);
      }
    }

    private void processUnarchiveRequest(int folderId, final int topicId) {
      //show progress layout
      progressLayout.setVisibility(View.VISIBLE);

      //execute request
      UnArchiveTopicRequest request = new UnArchiveTopicRequest();
      // The session id from the local database and the current account's user id accompany the ids
      // to identify the caller.
      request.setSessionId(DatabaseService.getSessionId(getContext()));
      request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
      request.setCommunityId(communityId);
      request.setTopicId(topicId);
      request.setFolderId(folderId);

      V3CommunityService.getInstance(getContext())
        .unArchiveTopic(request, new V3CommunityService.UnArchiveTopicListener() {
          // The activity's client check handles a deprecated endpoint.
          @Override public void onEndpointDeprecated() {
            if (getActivity() != null) {
              AbstractActivity activity = (AbstractActivity) getActivity();
              activity.performClientCheck();
            }
          }

          @Override public void onUnArchiveTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
            if (getActivity() != null) {
              // The callback's work is posted to the UI thread because it touches views and shows
              // a dialog.
              getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                  //hide progress layout
                  if (getView() == null || getActivity() == null) {
                    return;
                  }
                  progressLayout.setVisibility(View.GONE);

                  new MaterialDialog.Builder(getActivity()).content(
                    getString(R.string.community_unarchive_topic_success))
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                      @Override public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                        // The refresh event is posted before the detail screen opens so that
                        // subscribers reload topic data. finish then removes this screen, and back
                        // does not return to the now-stale folder list.
                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                        Intent intent = CommunityTopicDetailPagingActivity.makeIntent(getContext(), bookId, communityId,
                          topicId, 0);
                        startActivity(intent);
                        getActivity().finish();
                      }
                    })
                    .show();
                }
              });
            }
          }

          @Override public void onUnArchiveTopicFailed(final APIError error) {
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                  //hide progress layout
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
        });
    }
  }
}
