/*
 * Shows a link attachment as a card with optional title, domain, description and preview image,
 * each hidden when its data is missing. setupLayout runs once from the constructor after binding,
 * and sets a click on the inner container that hands the attachment to the MediaItemListener.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solvoto.devel.R;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.utils.AppUtils;
import com.squareup.picasso.Picasso;

public class MediaItemLinkLayout extends CardView {
  private Context context;
  private AttachmentModel attachmentModel;
  private MediaItemListener listener;

  @BindView(R.id.link_container)
  LinearLayout linkContainerLayout;

  @BindView(R.id.link_image)
  ImageView linkImage;

  @BindView(R.id.link_title)
  TextView linkTitleText;

  @BindView(R.id.link_description)
  TextView linkDescriptionText;

  @BindView(R.id.link_domain)
  TextView linkDomainText;

  public MediaItemLinkLayout(Context context, AttachmentModel attachmentModel,
      MediaItemListener listener) {
    super(context);

    this.context = context;
    this.attachmentModel = attachmentModel;
    this.listener = listener;

    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.media_item_link, this, true);

    ButterKnife.bind(this, view);
    setupLayout();
  }

  private void setupLayout() {
    // Null or empty text hides the view with GONE, so it takes no room and the remaining rows
    // close up.
    if (!TextUtils.isEmpty(attachmentModel.getTitle())) {
      this.linkTitleText.setText(attachmentModel.getTitle());
      this.linkTitleText.setVisibility(View.VISIBLE);
      this.linkTitleText.setTypeface(null, Typeface.BOLD);
    } else {
      this.linkTitleText.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(attachmentModel.getDomain())) {
      this.linkDomainText.setText(attachmentModel.getDomain());
      this.linkDomainText.setVisibility(View.VISIBLE);
    } else {
      this.linkDomainText.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(attachmentModel.getDescription())) {
      this.linkDescriptionText.setText(attachmentModel.getDescription());
      this.linkDescriptionText.setVisibility(View.VISIBLE);
    } else {
      this.linkDescriptionText.setVisibility(View.GONE);
    }

    // A transparent background keeps any earlier color from showing around a smaller image.
    this.linkImage.setBackgroundColor(Color.TRANSPARENT);
    // GIF previews get a fixed 208 by 150 dp box through LinearLayout params, so linkImage's
    // parent must be a LinearLayout, and load through Glide.
    if (AppHelper.isGifAttachment(this.attachmentModel)) {
      int width = (int) AppUtils.pxFromDp(context, 208);
      int height = (int) AppUtils.pxFromDp(context, 150);

      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) this.linkImage.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      this.linkImage.setLayoutParams(layoutParams);

      Glide.with(this.context)
          .load(AppHelper.getImageUrlForAttachment(attachmentModel))
          .into(this.linkImage);
    } else if (attachmentModel.getThumbnail() != null &&
        !TextUtils.isEmpty(attachmentModel.getThumbnail().getUrl())) {


      // A height of 0 in resize makes Picasso derive it from the aspect ratio: a 400 by 300
      // picture at 100 dp wide comes out 75 dp high. Black shows until the image arrives.
      int width = (int) AppUtils.pxFromDp(context, 100);
      Picasso
          .with(this.context)
          .load(attachmentModel.getThumbnail().getUrl())
          .resize(width, 0)
          .placeholder(R.color.color_black)
          .into(this.linkImage);
      linkImage.setVisibility(View.VISIBLE);
    } else {
      // With neither a GIF nor a thumbnail URL the image row is removed.
      linkImage.setVisibility(View.GONE);
    }

    // Only the container is clickable here; link cards have no long-click or details hook.
    linkContainerLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemClick(attachmentModel);
      }
    });
  }
}
