/*
 * A video bookmark row that inflates its item layout into itself and binds the title and length
 * views. The constructor only stores the strings; bindData must be called after construction to
 * put them on screen. Clicks on the container are routed to videoBookmarkContainerListener through
 * the binding.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;

public class VideoBookmarkLayout extends LinearLayout {
  @BindView(R.id.video_bookmark_title)
  TextView bookmarkTitleText;

  @BindView(R.id.video_bookmark_length)
  TextView bookmarkLengthText;

  private String bookmarkTitle;
  private String bookmarkLength;
  private Context context;

  public VideoBookmarkLayout(Context context, String title, String length) {
    super(context);
    this.context = context;
    this.bookmarkTitle = title;
    this.bookmarkLength = length;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.video_bookmark_item, this, true);

    ButterKnife.bind(this, view);
  }

  /**
   * Copies the stored title and length into the bound views; safe to repeat because it only sets
   * text.
   */
  public void bindData() {
    bookmarkTitleText.setText(bookmarkTitle);
    bookmarkLengthText.setText(bookmarkLength);
  }

  @OnClick(R.id.video_bookmark_container)
  public void videoBookmarkContainerListener() {

  }

}
