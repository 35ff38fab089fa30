/*
 * Lets a user compose a new book page and submit it to the book service. The activity creates the
 * nested fragment only on a fresh start and sends the toolbar save item to that fragment's
 * saveBookPage. The fragment collects a title, body text, a chapter, one video or image and any
 * number of files. Saving validates the input, uploads each attachment with addMedia, then calls
 * contentAddPage with the returned ids, then getContents, and finally opens the new page and
 * finishes. The fields requestPending, uploadBatch and the completed-upload fields carry state
 * across these asynchronous callbacks, which return to the UI thread through runOnUiThread.
 */
package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.BookChaptersArrayAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.BookPageRequest;
import com.solvoto.devel.communication.book.GetBookAndContentInfoRequest;
import com.solvoto.devel.communication.book.PostAddContentPageRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dialog.MediaUploadProgressDialogFragment;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.fragment.MediaFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.AttachmentFileLayout;
import com.solvoto.devel.layout.AttachmentLayout;
import com.solvoto.devel.model.book.AddContentChapterPageResponseModel;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.ContentChapterModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentHashModel;
import com.solvoto.devel.model.book.ContentResponseModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * This is the Activity class that controls adding pages to a book.
 */
public class AddBookPageActivity extends AbstractActivity {
  public static final String LOG_TAG = AddBookPageActivity.class.getName();

  /**
   * Factory method to create intent and pass required data.
   *
   * @param context   - Context object.
   * @param bookId    - Int.
   * @param contentId - Int.
   * @return Intent object.
   */
  public static Intent makeIntent(Context context, int bookId, int contentId) {
    // The keys "bookId" and "contentId" must match the ones read in onCreate and setupToolbar; a
    // reader that finds no extra gets 0.
    Intent intent = new Intent(context, AddBookPageActivity.class);
    intent.putExtra("bookId", bookId);
    intent.putExtra("contentId", contentId);

    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LogUtils.d(LOG_TAG, "onCreate called");

    setupToolbar();

    // After recreation the fragment manager restores the existing fragment, so making a new one
    // here would replace it and lose its saved attachments.
    if (savedInstanceState == null) {
      int bookId = getIntent().getIntExtra("bookId", 0);
      int contentId = getIntent().getIntExtra("contentId", 0);

      AddBookPageFragment fragment = AddBookPageFragment.newInstance(bookId, contentId);
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.cab_save, menu);
    // The save item acts on whatever fragment sits in R.id.container and casts it to
    // AddBookPageFragment. Returning false leaves the click unconsumed, so normal options-item
    // handling still runs.
    MenuItem saveMenuItem = menu.findItem(R.id.save);
    saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
          AddBookPageFragment mediaFragment = (AddBookPageFragment) fragment;
          mediaFragment.saveBookPage();
        }
        return false;
      }
    });
    return super.onCreateOptionsMenu(menu);
  }

  private void setupToolbar() {
    // Reads bookId straight from the intent because this runs before the fragment exists; that id
    // picks the book colors passed to setColors.
    int bookId = getIntent().getIntExtra("bookId", 0);

    setTitle(getString(R.string.add_book_page_title));
    showBackButton();
    setColors(bookId);
  }

  /**
   * This fragment lets the user edit the page title and description, pick a chapter
   * and select/add a video or attachments.
   *
   */
  public static class AddBookPageFragment extends MediaFragment {
    private int bookId;
    private int contentId;
    /**
     * Index into chaptersAdapter, updated by the spinner and kept across recreation. It is read
     * only when chaptersAdapter is non-null.
     */
    private int selectedChapterPosition;
    @BindView(R.id.scrollView)
    CustomScrollBarScrollView scrollView;
    @BindView(R.id.progress_bar_layout)
    RelativeLayout progressBarLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.page_title)
    TextView pageTitleText;
    @BindView(R.id.select_chapter_label)
    TextView selectChapterText;
    @BindView(R.id.page_text)
    TextView pageContentText;
    @BindView(R.id.select_chapter_layout)
    LinearLayout selectChapterLayout;
    @BindView(R.id.chapter)
    Spinner chapterSpinner;
    @BindView(R.id.choose_video_layout)
    LinearLayout chooseVideoLayout;
    @BindView(R.id.video_attachment_layout)
    LinearLayout videoAttachmentLayout;
    @BindView(R.id.file_attachment_layout)
    FlowLayout fileAttachmentLayout;
    /**
     * Every attachment the user has picked, in order. It survives recreation through
     * onSaveInstanceState, and its size is the number of upload successes a save waits for before
     * creating the page.
     */
    private ArrayList<Attachment> attachments;
    /**
     * Tags let a close handler find its own layout again: there is one video-or-image slot, while
     * file layouts all share the file tag.
     */
    private final String VIDEO_ATTACHMENT_TAG = "videoAttachmentTag";
    private final String FILE_ATTACHMENT_TAG = "fileAttachmentTag";
    /**
     * Set when a save starts and cleared on a failure or a deprecated endpoint before the page
     * exists; while set, further save taps return early.
     */
    private boolean requestPending;
    /**
     * Count of successful uploads in the current save. When it equals attachments.size(), the page
     * request is sent; for example, with three attachments the third success triggers it.
     */
    private int completedAttachmentRequestCount;
    /**
     * Marks the current upload batch; results from an earlier batch are ignored.
     */
    private int uploadBatch;
    /**
     * Server id of an uploaded attachment whose returned type is VIDEO; 0 means none, and then the
     * id is left out of the page request.
     */
    private int completedVideoAttachmentId;
    /**
     * Server ids of every uploaded attachment whose returned type is not VIDEO, such as images and
     * files.
     */
    private List<Integer> completedAttachmentIds;
    /**
     * Set only by saveBookPage when there are attachments. processAddPageRequest checks it for
     * null to choose between this dialog and the inline progress bar.
     */
    private MediaUploadProgressDialogFragment progressDialogFragment;
    /**
     * Created in setupView only when the cached book uses chapters and has cached content. Whether
     * it is non-null decides if the page gets the spinner's chapter or the first cached chapter.
     */
    private BookChaptersArrayAdapter chaptersAdapter;
    private Unbinder unbinder;

    /**
     * Arguments go through a Bundle so the fragment system can rebuild the fragment with the same
     * ids.
     */
    public static AddBookPageFragment newInstance(int bookId, int contentId) {
      AddBookPageFragment fragment = new AddBookPageFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("bookId", bookId);
      bundle.putInt("contentId", contentId);
      fragment.setArguments(bundle);

      return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Relies on arguments set by newInstance; creating the fragment any other way leaves
      // getArguments null.
      bookId = getArguments().getInt("bookId");
      contentId = getArguments().getInt("contentId");

      attachments = new ArrayList<>();
      completedAttachmentIds = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      LogUtils.d(LOG_TAG, "onCreateView called");
      View view = getActivity().getLayoutInflater().inflate(R.layout.add_book_page_layout, container, false);
      // The returned Unbinder is kept for onDestroyView, which must release the views bound here.
      unbinder = ButterKnife.bind(this, view);

      if (savedInstanceState != null) {
        // Restored before setupView runs, so setupView re-renders the saved attachments instead of
        // showing an empty form.
        attachments = savedInstanceState.getParcelableArrayList("attachments");
        selectedChapterPosition = savedInstanceState.getInt("currentPosition");
      }

      setupView();

      return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Save the current attachments.
      outState.putParcelableArrayList("attachments", attachments);

      // Save the currently selected chapter position.
      outState.putInt("currentPosition", selectedChapterPosition);
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();

      // Releases the bindings made in onCreateView; the view fields stay null until the next
      // onCreateView binds them again.
      unbinder.unbind();
    }

    @Override
    public void handleMediaAttachment(Attachment attachment) {
      // The attachment is added to the list first, then rendered. FILE types join the flow layout,
      // and any other type takes the single video-or-image slot.
      attachments.add(attachment);

      if (AttachmentTypeEnum.FILE == attachment.getType()) {
        setupFileAttachmentLayout(attachment);
      } else {
        setupAttachmentLayout(attachment);
      }
    }

    //region: Listeners

    @OnClick(R.id.page_title_container)
    public void pageTitleContainerListener() {
      // Opens a short-text dialog prefilled with the current title; a submitted value replaces the
      // title text as is.
      TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(
          getString(R.string.add_book_page_title_text),
          pageTitleText.getText().toString(),
          null,
          TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT,
          bookId
      );
      dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
        @Override
        public void onTextInputSubmit(String value) {
          pageTitleText.setText(value);
        }
      });
      dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
    }

    @OnClick(R.id.page_text_container)
    public void pageTextContainerListener() {
      // Same pattern as the title dialog, but with the long-text type for the page body.
      TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(
          getString(R.string.add_book_page_content),
          pageContentText.getText().toString(),
          null,
          TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT,
          bookId
      );
      dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
        @Override
        public void onTextInputSubmit(String value) {
          pageContentText.setText(value);
        }
      });

      dialogFragment.show(getFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
    }

    @OnClick(R.id.record_new)
    public void recordNewListener() {
      // This handler and the next two hand off to pickers inherited from MediaFragment.
      cameraIntentVideo(false, false);
    }

    @OnClick(R.id.choose_existing)
    public void chooseExistingListener() {
      videoChooserIntent();
    }

    @OnClick(R.id.add_files)
    public void addFilesListener() {
      attachmentChooserIntent();
    }

    //endregion

    /**
     * Checks to see if the user can commit their Add Book Page changes.
     */
    public void saveBookPage() {
      // Stops when the input fails validation or a save is already in flight, so repeated taps on
      // save do not send duplicate requests.
      if (!validate() || requestPending) {
        return;
      }

      // Set before any request starts; only failure or deprecated-endpoint callbacks clear it, and
      // a successful page creation leaves it set.
      requestPending = true;

      // With attachments, uploads wait until the progress dialog is showing, so incrementProgress
      // always has a visible dialog to update. For example, two attachments give a dialog with a
      // maximum of 2 and two addMedia calls.
      if (attachments.size() > 0) {
        progressDialogFragment = MediaUploadProgressDialogFragment.newInstance(
            getString(R.string.add_book_page_media_upload_title),
            getString(R.string.add_book_page_media_upload_message),
            attachments.size()
        );
        progressDialogFragment.setListener(new DialogInterface.OnShowListener() {
          @Override
          public void onShow(DialogInterface dialog) {
            // Dialog is now showing, so proceed with sending media requests.
            for (Attachment attachment : attachments) {
              processMediaRequest(attachment);
            }
          }
        });

        progressDialogFragment.show(getFragmentManager(), MediaUploadProgressDialogFragment.DIALOG_TAG);
      } else {
        // No attachments so just go add the page.
        processAddPageRequest();
      }
    }

    //region: Helper Methods

    /**
     * A helper method to ensure the page title is filled in and that either the
     * content or at least one attachment is present before saving the page.
     *
     * @return boolean.
     */
    private boolean validate() {
      // The title must be non-blank after trimming. After that, either non-blank body text or at
      // least one attachment is needed. A blank title marks the title field with an error; a title
      // such as "Intro" with empty text and no attachments shows a dialog instead.
      boolean valid = false;

      String pageTitle = pageTitleText.getText().toString().trim();
      String content = pageContentText.getText().toString().trim();

      if (TextUtils.isEmpty(pageTitle)) {
        pageTitleText.requestFocus();
        pageTitleText.setError(getString(R.string.add_book_page_invalid_title));
      } else if (TextUtils.isEmpty(content) && attachments.size() == 0) {
        new MaterialDialog.Builder(getContext())
            .content(getString(R.string.add_book_page_fields_required))
            .positiveText(android.R.string.ok)
            .show();
      } else {
        valid = true;
      }

      return valid;
    }

    /**
     * Initiate a request to upload an attachment for the page.
     */
    private void processMediaRequest(Attachment attachment) {
      BookPageRequest request = new BookPageRequest();
      request.setBookId(bookId);
      request.setSessionId(DatabaseService.getSessionId(getContext()));
      request.setPath(attachment.getPath());
      request.setContentType(attachment.getContentType());
      // Each upload records the batch number current when it was sent. A later failure increments
      // uploadBatch, so results still arriving from the same save are ignored instead of counted
      // against a save that has already been abandoned.
      final int batch = uploadBatch;

      V3BookService.getInstance(getContext()).addMedia(request, new V3BookService.BookMediaListener() {
        @Override
        public void onEndpointDeprecated() {
          // Only requestPending is cleared here. This callback does not switch to the UI thread,
          // and the progress dialog and counters are left as they are.
          requestPending = false;

          if (getActivity() != null) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            activity.performClientCheck();
          }
        }

        @Override
        public void onMediaAdded(final AttachmentModel model) {
          if (getActivity() != null) {
            // Counters and the dialog are changed only on the UI thread, so results from
            // concurrent uploads are applied one at a time.
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (batch != uploadBatch) {
                  return;
                }
                // With two attachments, the first success makes the count 1 and the dialog
                // progress 1. The second makes the count 2, which equals attachments.size(), and
                // the page request starts.
                completedAttachmentRequestCount++;
                progressDialogFragment.incrementProgress();

                // The type comes from the server's response, not from the local attachment. Only
                // VIDEO fills the single video id; every other type goes into the list.
                if (AttachmentTypeEnum.VIDEO == model.getType()) {
                  completedVideoAttachmentId = model.getId();
                } else {
                  completedAttachmentIds.add(model.getId());
                }

                if (completedAttachmentRequestCount == attachments.size()) {
                  processAddPageRequest();
                }
              }
            });
          }
        }

        @Override
        public void onMediaFailed(final APIError error) {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (batch != uploadBatch) {
                  return;
                }
                // Moves to a new batch so any other upload from this save that finishes later
                // returns early at the batch check.
                uploadBatch++;
                // Only perform these actions if the fragment is still showing.
                if (isAdded()) {
                  // Clearing the flag and the counters allows a fresh save, which uploads every
                  // attachment again.
                  requestPending = false;
                  progressDialogFragment.dismiss();
                  resetRequestCounts();
                }

                // Showing server error dialogs needs to still be performed.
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
     * Initiate a request to create a new page.
     */
    private void processAddPageRequest() {
      // Without an upload dialog, which means the save had no attachments, the inline progress
      // overlay shows instead.
      if (progressDialogFragment == null) {
        progressBarLayout.setVisibility(View.VISIBLE);
      }

      String pageTitle = pageTitleText.getText().toString().trim();
      String content = pageContentText.getText().toString().trim();

      PostAddContentPageRequest request = new PostAddContentPageRequest();
      request.setSessionId(DatabaseService.getSessionId(getContext()));
      request.setTitle(pageTitle);
      request.setContentId(contentId);

      // The body is optional because validate also accepts a save with attachments and no text.
      if (!TextUtils.isEmpty(content)) {
        request.setBodyHtml(content);
      }

      if (completedVideoAttachmentId != 0) {
        request.setVideoAttachmentId(completedVideoAttachmentId);
      }

      if (completedAttachmentIds.size() > 0) {
        request.setAttachmentIds(completedAttachmentIds);
      }

      // With a chapter selector, the spinner's chosen chapter is used. Otherwise the first chapter
      // in the cached content for this book is sent. If nothing is cached, no chapter id is set.
      if (chaptersAdapter != null) {
        ContentChapterModel model = chaptersAdapter.getItem(selectedChapterPosition);
        request.setChapterId(model.getId());
      } else {
        BookAllModelDataManager dm = new BookAllModelDataManager(getActivity());
        ContentConfigHashModel contentConfigWithHash = dm.selectContentConfigById(bookId);
        if (contentConfigWithHash != null && contentConfigWithHash.getData() != null) {
          ContentHashModel contentWithHash = dm.selectContentById(contentConfigWithHash.getData().getId());
          if (contentWithHash != null && contentWithHash.getData() != null) {
            int chapterId = contentWithHash.getData().getChapters().get(0).getId();
            request.setChapterId(chapterId);
          }
        }
      }

      V3BookService.getInstance(getContext()).contentAddPage(request, new V3BookService.BookPageListener() {
        @Override
        public void onEndpointDeprecated() {
          // Only requestPending is cleared; the progress indicators are left unchanged.
          requestPending = false;
        }

        @Override
        public void onPageAdded(final AddContentChapterPageResponseModel model) {
          // requestPending stays set: the page exists now, so saving again would add it twice.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                updateBookContents(model);
              }
            });
          }
        }

        @Override
        public void onPageFailed(final APIError error) {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Only perform these actions if fragment is still showing.
                if (isAdded()) {
                  // Clearing the flag and the upload results lets the user save again; that retry
                  // starts the uploads over rather than reusing ids from this attempt.
                  requestPending = false;
                  progressBarLayout.setVisibility(View.GONE);
                  if (progressDialogFragment != null) {
                    progressDialogFragment.dismiss();
                  }
                  resetRequestCounts();
                }

                // Showing server error dialogs need to still be performed.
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
     * Once the page has been added to the book, send a request to get the book contents view.
     *
     * @param model AddContentChapterPageResponseModel
     */
    private void updateBookContents(final AddContentChapterPageResponseModel model) {
      // Runs after the page exists. If the book's content config is not cached, this method
      // returns without a request and without hiding the progress indicators.
      BookAllModelDataManager dataManager = new BookAllModelDataManager(getContext());
      ContentConfigHashModel contentConfigWithHash = dataManager.selectContentConfigById(bookId);

      if (contentConfigWithHash == null || contentConfigWithHash.getData() == null) {
        return;
      }

      // This local contentId comes from the cached config and shadows the fragment's contentId
      // field.
      int contentId = contentConfigWithHash.getData().getId();
      ContentHashModel contentWithHash = dataManager.selectContentById(contentId);

      GetBookAndContentInfoRequest request = new GetBookAndContentInfoRequest();
      request.setSessionId(DatabaseService.getSessionId(getContext()));
      request.setContentId(contentId);
      // Sends the cached content hash, or an empty string when no content is cached, along with
      // the config hash.
      request.setHash(contentWithHash != null ? contentWithHash.getHash() : "");
      request.setConfigHash(contentConfigWithHash.getHash());

      V3BookService.getInstance(getContext()).getContents(request, new V3BookService.ContentChaptersListener() {
        @Override
        public void onEndpointDeprecated() {
          if (getActivity() != null) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            activity.performClientCheck();
          }
        }

        @Override
        public void onContentChapters(ContentResponseModel content) {
          if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                progressBarLayout.setVisibility(View.GONE);

                if (progressDialogFragment != null) {
                  progressDialogFragment.dismiss();
                }

                // The counter is still non-zero here because proceedToBookPage resets it only
                // later. A save with uploads first shows a completion dialog, and the new page
                // opens after the user confirms it.
                if (completedAttachmentRequestCount > 0) {
                  new MaterialDialog.Builder(getContext())
                      .content(getString(R.string.add_book_page_media_complete))
                      .positiveText(android.R.string.ok)
                      .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                          proceedToBookPage(model.getPageId());
                        }
                      })
                      .show();
                } else {
                  proceedToBookPage(model.getPageId());
                }
              }
            });
          }
        }

        @Override
        public void onContentChaptersNotReady() {
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Only the progress indicators are hidden here; the fragment stays open and nothing
                // navigates.
                progressBarLayout.setVisibility(View.GONE);
                if (progressDialogFragment != null) {
                  progressDialogFragment.dismiss();
                }
              }
            });
          }
        }

        @Override
        public void onContentChaptersFailed(final APIError error) {
          // Unlike page failure, this failure does not clear requestPending, because the page
          // already exists on the server.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Only perform these actions if fragment is still showing.
                if (isAdded()) {
                  progressBarLayout.setVisibility(View.GONE);
                  if (progressDialogFragment != null) {
                    progressDialogFragment.dismiss();
                  }
                }

                // Showing server error dialogs need to still be performed.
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
     * Once everything is complete, reset the requestCounts and navigate to the newly
     * added book page.
     *
     * @param pageId int
     */
    private void proceedToBookPage(int pageId) {
      // Reset our requestCounts.
      resetRequestCounts();

      // Starts the detail screen for the page id returned by contentAddPage.
      Intent intent = BookPageDetailActivity.makeIntent(getContext(), bookId, pageId, 0, -1);
      startActivity(intent);

      // And finish the current activity.
      getActivity().setResult(RESULT_OK, getActivity().getIntent());
      getActivity().finish();
    }

    /**
     * Controls to the layout when the view is created.
     */
    private void setupView() {
      // SRC_IN keeps the progress drawable's shape but replaces its color with the book color.
      scrollView.setScrollBarColor(activity.getBookColor());
      progressBar.getIndeterminateDrawable().setColorFilter(
          activity.getBookColor(),
          PorterDuff.Mode.SRC_IN
      );

      // Determine if Chapter selector needs to be shown or not.
      BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(getActivity());
      // Looks up the cached content config for the book, then the content it points to. Either
      // lookup may give null, and the checks below allow for that.
      ContentConfigHashModel contentConfigHashModel = bookAllDataManager.selectContentConfigById(bookId);
      ContentHashModel contentHashModel = null;
      if (contentConfigHashModel != null && contentConfigHashModel.getData() != null) {
        contentHashModel = bookAllDataManager.selectContentById(contentConfigHashModel.getData().getId());
      }

      // The chapter picker is shown only when the config says the book uses chapters and cached
      // content with data exists. Otherwise chaptersAdapter stays null, and the page request falls
      // back to the first cached chapter.
      if (contentConfigHashModel != null && contentConfigHashModel.getData() != null &&
          contentConfigHashModel.getData().isUsesChapters() &&
          contentHashModel != null && contentHashModel.getData() != null) {
        selectChapterText.setVisibility(View.VISIBLE);
        selectChapterLayout.setVisibility(View.VISIBLE);

        chaptersAdapter = new BookChaptersArrayAdapter(getActivity(),
                contentHashModel.getData().getChapters());

        chapterSpinner.setAdapter(chaptersAdapter);
        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only the position is stored; the chapter model is read from the adapter when the
            // page request is built.
            selectedChapterPosition = position;
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });
      } else {
        selectChapterText.setVisibility(View.GONE);
        selectChapterLayout.setVisibility(View.GONE);
      }

      // Re-renders attachments restored from saved state. With none, the video picker row is shown
      // and the attachment slot is hidden.
      if (attachments.size() > 0) {
        for (Attachment attachment : attachments) {

          if (AttachmentTypeEnum.FILE == attachment.getType()) {
            setupFileAttachmentLayout(attachment);
          } else {
            setupAttachmentLayout(attachment);
          }
        }
      } else {
        chooseVideoLayout.setVisibility(View.VISIBLE);
        videoAttachmentLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Sets up the layout for when a user has attached a video or image to their page.
     *
     * @param attachment - Attachment object.
     */
    private void setupAttachmentLayout(final Attachment attachment) {
      chooseVideoLayout.setVisibility(View.GONE);
      videoAttachmentLayout.setVisibility(View.VISIBLE);

      // Colors here come from the app's last viewed book id, not from this fragment's bookId.
      int bookId =  KnowledgeApp.getInstance().getLastViewedBookId();
      int color = ColorHelper.getColor(getContext(), bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
      int darkColor = ColorHelper.applyDarkTint(getContext(), bookId);
      AttachmentLayout attachmentLayout = new AttachmentLayout(getActivity(), attachment, color, darkColor);
      // The tag lets the close handler find this layout inside videoAttachmentLayout.
      attachmentLayout.setTag(VIDEO_ATTACHMENT_TAG);
      attachmentLayout.showCloseIcon();
      attachmentLayout.setListener(new AttachmentLayout.AttachmentListener() {
        @Override
        public void onAttachmentDownload() {
          return;
        }

        @Override
        public void onAttachmentClosed() {
          // The view is removed and the file deleted only if a layout with the video tag is still
          // present, so the removal happens once.
          View existingVideo = videoAttachmentLayout.findViewWithTag(VIDEO_ATTACHMENT_TAG);
          if (existingVideo != null) {
            videoAttachmentLayout.removeView(existingVideo);
            removeVideoAttachment(attachment);
          }
        }

        @Override
        public void onAttachmentSelected() {
          // Images with a URI open in the image viewer. Other non-file types open in the media
          // viewer with their type name, URI string and id.
          if (attachment.getType().equals(AttachmentTypeEnum.IMAGE)) {
            if (attachment.getUri() != null) {
              Intent intent = ImageViewerActivity.makeIntent(getActivity(), attachment.getUri());
              startActivity(intent);
            }

            return;
          }

          Intent intent = MediaViewerActivity.makeIntent(
              getContext(),
              attachment.getType().toString(),
              attachment.getUri().toString(),
              attachment.getId(),
              BookFeatureModel.CONTENT
          );
          startActivity(intent);
        }
      });
      attachmentLayout.bindData();

      // Inserted at index 0 so the attachment appears above any other children already in the
      // container.
      videoAttachmentLayout.addView(attachmentLayout, 0);
    }

    /**
     * Renders a attachment file attached to the current page.
     *
     * @param attachment
     */
    private void setupFileAttachmentLayout(final Attachment attachment) {
      // Unlike setupAttachmentLayout, this uses the fragment's own bookId for the colors.
      int color = ColorHelper.getColor(getContext(), bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
      int darkColor = ColorHelper.applyDarkTint(getContext(), bookId);
      final AttachmentFileLayout attachmentFileLayout = new AttachmentFileLayout(
          getActivity(), attachment, color, darkColor);
      attachmentFileLayout.setTag(FILE_ATTACHMENT_TAG);

      attachmentFileLayout.setListener(new AttachmentFileLayout.AttachmentFileListener() {
        @Override
        public void onAttachmentSelected() {
          return;
        }

        @Override
        public void onAttachmentClosed() {
          // All file layouts share the same tag, so remove this exact layout.
          fileAttachmentLayout.removeView(attachmentFileLayout);
          // Removing the attachment from the list keeps a later save from uploading it and lowers
          // the number of uploads that save waits for.
          attachments.remove(attachment);
        }
      });
      attachmentFileLayout.bindData();

      fileAttachmentLayout.addView(attachmentFileLayout);
    }

    /**
     * Resets the chooseVideoLayout and videoAttachmentLayout to their default state,
     * deletes the local file and drops the attachment.
     *
     * @param attachment - Attachment object.
     */
    private void removeVideoAttachment(Attachment attachment) {
      // Restores the choose-video row so another video or image can be picked.
      chooseVideoLayout.setVisibility(View.VISIBLE);
      videoAttachmentLayout.setVisibility(View.GONE);

      if (attachment != null && attachment.getUri() != null) {
        // The local file at the URI's path is deleted before the attachment is dropped from the
        // list.
        File file = new File(attachment.getUri().getPath());
        file.delete();
      }

      // Removal from the list keeps a later save from uploading the attachment.
      attachments.remove(attachment);
    }

    private void resetRequestCounts() {
      // Clears the per-save upload results. uploadBatch is left alone, so batch numbers only ever
      // grow and stale callbacks stay distinguishable.
      completedAttachmentRequestCount = 0;
      completedVideoAttachmentId = 0;
      completedAttachmentIds.clear();
    }

    //endregion
  }
}
