/*
 * Connects the fragment's view fields to views in its inflated layout, and sends clicks on the
 * previous, attachments, next and reload views to the fragment's listener methods. The constructor
 * looks up each view by resource id and assigns it to the target. Optional lookups leave a field
 * null when the layout lacks that view, while required lookups throw. The views that get a click
 * listener are kept in four fields so that unbind can remove the listeners. unbind may run once
 * per instance after construction, and a second call throws.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.fragment.AbstractVideoFragment_ViewBinding;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

public class  BookPageDetailActivity$BookPageDetailFragment_ViewBinding extends AbstractVideoFragment_ViewBinding {
  /**
   * Non-null from construction until unbind. unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private BookPageDetailActivity.BookPageDetailFragment target;

  /**
   * Each of these four fields keeps a view that received a click listener. The three optional ones
   * stay null when their view is missing.
   */
  private View view2131886365;

  private View view2131886433;

  private View view2131886366;

  private View view2131887018;

  @UiThread
  public BookPageDetailActivity$BookPageDetailFragment_ViewBinding(final BookPageDetailActivity.BookPageDetailFragment target, View source) {
    // The parent class binds the fields it declares before this class binds the fragment's own
    // fields.
    super(target, source);

    this.target = target;

    // Optional lookup: assigns null instead of throwing when the id is absent, and checks the view
    // against the requested class.
    target.progressBarLayout = Utils.findOptionalViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.videoContentList = Utils.findOptionalViewAsType(source, R.id.video_content_list, "field 'videoContentList'", CustomScrollBarRecyclerView.class);
    target.bottomBarLayout = Utils.findOptionalViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    // findViewById may return null here. The listener is attached only when the view exists.
    View view2131886365 = source.findViewById(R.id.previous);
    target.previousText = Utils.castView(view2131886365, R.id.previous, "field 'previousText'", TextView.class);
    if (view2131886365 != null) {
      this.view2131886365 = view2131886365;
      // The debouncing listener drops rapid repeat clicks, so a double tap cannot trigger two page
      // changes.
      view2131886365.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.previousListener();
        }
      });
    }
    View view2131886433 = source.findViewById(R.id.attachments);
    target.attachmentsText = Utils.castView(view2131886433, R.id.attachments, "field 'attachmentsText'", TextView.class);
    if (view2131886433 != null) {
      this.view2131886433 = view2131886433;
      view2131886433.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.attachmentsListener();
        }
      });
    }
    View view2131886366 = source.findViewById(R.id.next);
    target.nextText = Utils.castView(view2131886366, R.id.next, "field 'nextText'", TextView.class);
    if (view2131886366 != null) {
      this.view2131886366 = view2131886366;
      view2131886366.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.nextListener();
        }
      });
    }
    target.cardVideo = Utils.findRequiredViewAsType(source, R.id.card_video, "field 'cardVideo'", CardView.class);
    target.pageContentLayout = Utils.findRequiredViewAsType(source, R.id.page_content_layout, "field 'pageContentLayout'", RelativeLayout.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footer_layout, "field 'footerLayout'", CardView.class);
    target.chapterVideoContainer = Utils.findRequiredViewAsType(source, R.id.chapter_video_container, "field 'chapterVideoContainer'", RelativeLayout.class);
    target.videoFullscreenImage = Utils.findRequiredViewAsType(source, R.id.video_toolbar_action_fullscreen, "field 'videoFullscreenImage'", ImageView.class);
    // A required lookup throws if the view is absent, so the listener below needs no null check.
    View view2131887018 = Utils.findRequiredView(source, R.id.video_reload, "field 'reloadVideoButton'");
    target.reloadVideoButton = Utils.castView(view2131887018, R.id.video_reload, "field 'reloadVideoButton'", FButton.class);
    this.view2131887018 = view2131887018;
    view2131887018.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoReloadListener();
      }
    });
  }

  @Override
  public void unbind() {
    BookPageDetailActivity.BookPageDetailFragment target = this.target;
    // Throws when called twice, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.videoContentList = null;
    target.bottomBarLayout = null;
    target.previousText = null;
    target.attachmentsText = null;
    target.nextText = null;
    target.cardVideo = null;
    target.pageContentLayout = null;
    target.footerLayout = null;
    target.chapterVideoContainer = null;
    target.videoFullscreenImage = null;
    target.reloadVideoButton = null;

    // The optional views may never have been found, so each one is checked before its listener is
    // removed.
    if (view2131886365 != null) {
      view2131886365.setOnClickListener(null);
      view2131886365 = null;
    }
    if (view2131886433 != null) {
      view2131886433.setOnClickListener(null);
      view2131886433 = null;
    }
    if (view2131886366 != null) {
      view2131886366.setOnClickListener(null);
      view2131886366 = null;
    }
    // Non-null here because the constructor required this view.
    view2131887018.setOnClickListener(null);
    view2131887018 = null;

    // Runs last so the parent class clears the fields it bound.
    super.unbind();
  }
}
