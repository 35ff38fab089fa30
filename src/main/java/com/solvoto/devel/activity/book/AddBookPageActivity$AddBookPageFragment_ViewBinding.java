/*
 * Connects the add-book-page fragment to its inflated layout and later undoes that connection. The
 * constructor looks up eleven views by id and stores them in the fragment's fields. It also
 * attaches click listeners to five more views, each of which calls one of the fragment's handler
 * methods, and keeps those five views so unbind can detach them. unbind may run only once after
 * the constructor: the first call nulls target, so a second call throws IllegalStateException.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import org.apmem.tools.layouts.FlowLayout;

public class AddBookPageActivity$AddBookPageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private AddBookPageActivity.AddBookPageFragment target;

  /**
   * These five views are held only so unbind can remove their click listeners; the fragment has no
   * fields for them.
   */
  private View pageTitleContainerView;

  private View pageTextContainerView;

  private View recordNewView;

  private View chooseExistingView;

  private View addFilesView;

  /**
   * Every lookup goes through Utils.findRequiredView or findRequiredViewAsType, which fail when
   * the id is missing from source or the view has another type. The quoted string names the field
   * or method for that failure's message.
   */
  @UiThread
  public AddBookPageActivity$AddBookPageFragment_ViewBinding(AddBookPageActivity.AddBookPageFragment target,
      View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.pageTitleText = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitleText'", TextView.class);
    target.selectChapterText = Utils.findRequiredViewAsType(source, R.id.select_chapter_label, "field 'selectChapterText'", TextView.class);
    target.pageContentText = Utils.findRequiredViewAsType(source, R.id.page_text, "field 'pageContentText'", TextView.class);
    target.selectChapterLayout = Utils.findRequiredViewAsType(source, R.id.select_chapter_layout, "field 'selectChapterLayout'", LinearLayout.class);
    target.chapterSpinner = Utils.findRequiredViewAsType(source, R.id.chapter, "field 'chapterSpinner'", Spinner.class);
    target.chooseVideoLayout = Utils.findRequiredViewAsType(source, R.id.choose_video_layout, "field 'chooseVideoLayout'", LinearLayout.class);
    target.videoAttachmentLayout = Utils.findRequiredViewAsType(source, R.id.video_attachment_layout, "field 'videoAttachmentLayout'", LinearLayout.class);
    target.fileAttachmentLayout = Utils.findRequiredViewAsType(source, R.id.file_attachment_layout, "field 'fileAttachmentLayout'", FlowLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.page_title_container, "method 'pageTitleContainerListener'");
    pageTitleContainerView = view;
    // Each click passes through DebouncingOnClickListener before reaching the fragment's handler,
    // so clicks that follow each other too closely are dropped. The clicked View is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pageTitleContainerListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.page_text_container, "method 'pageTextContainerListener'");
    pageTextContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pageTextContainerListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.record_new, "method 'recordNewListener'");
    recordNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordNewListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_existing, "method 'chooseExistingListener'");
    chooseExistingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseExistingListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_files, "method 'addFilesListener'");
    addFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFilesListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local and nulling the field before any other work makes a second
    // unbind fail at the check below.
    AddBookPageActivity.AddBookPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until the fragment is bound again, all of these fragment fields are null.
    target.scrollView = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.pageTitleText = null;
    target.selectChapterText = null;
    target.pageContentText = null;
    target.selectChapterLayout = null;
    target.chapterSpinner = null;
    target.chooseVideoLayout = null;
    target.videoAttachmentLayout = null;
    target.fileAttachmentLayout = null;

    // Listeners are cleared before the views are dropped, so the views no longer hold anonymous
    // listeners that reference the fragment.
    pageTitleContainerView.setOnClickListener(null);
    pageTitleContainerView = null;
    pageTextContainerView.setOnClickListener(null);
    pageTextContainerView = null;
    recordNewView.setOnClickListener(null);
    recordNewView = null;
    chooseExistingView.setOnClickListener(null);
    chooseExistingView = null;
    addFilesView.setOnClickListener(null);
    addFilesView = null;
  }
}
