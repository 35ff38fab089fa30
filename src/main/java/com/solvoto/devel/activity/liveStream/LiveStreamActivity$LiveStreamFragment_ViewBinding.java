/*
 * Binds LiveStreamFragment's views with Butter Knife. The constructor looks each view up by id in
 * the source view, assigns it to the fragment's field, and routes start-button clicks to
 * startListener through a debouncing listener. unbind reverses this: it nulls every bound field
 * and removes the click listener, so neither the fragment nor the listener still holds views from
 * a destroyed layout. After the first unbind the binding holds nothing, and a second call throws.
 */
package com.solvoto.devel.activity.liveStream;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class LiveStreamActivity$LiveStreamFragment_ViewBinding implements Unbinder {
  private LiveStreamActivity.LiveStreamFragment target;

  private View startButtonView;

  @UiThread
  public LiveStreamActivity$LiveStreamFragment_ViewBinding(final LiveStreamActivity.LiveStreamFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.cardContainer = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainer'", CardView.class);
    target.descriptionWebView = Utils.findRequiredViewAsType(source, R.id.stream_description, "field 'descriptionWebView'", WebView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    // The start button is fetched untyped first because the same view serves both the field and
    // the click listener; the typed cast follows.
    view = Utils.findRequiredView(source, R.id.start_button, "field 'startButton' and method 'startListener'");
    target.startButton = Utils.castView(view, R.id.start_button, "field 'startButton'", FButton.class);
    // Kept because unbind must clear this view's listener after the fragment's own field has been
    // nulled.
    startButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so one burst of taps starts the stream
    // screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveStreamActivity.LiveStreamFragment target = this.target;
    // target is null after the first unbind, so this check turns a second call into an explicit
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.cardContainer = null;
    target.descriptionWebView = null;
    target.titleTextView = null;
    target.startButton = null;

    // Clearing the listener drops the anonymous class's reference to the fragment.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
