/*
 * Builds a card that shows one image attachment as a thumbnail, with a spinner until the picture
 * arrives and an optional title row with a settings button. The constructor inflates the layout,
 * works out two colors from the last viewed book, binds the views and then runs setupLayout.
 * setupLayout picks the loader and target size: Glide for GIF attachments, and Picasso for the
 * rest, sized by the thumbnailSize code. Taps on the card and on the settings area go back, with
 * the attachment, to the MediaItemListener given at construction.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solvoto.devel.R;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MediaItemImageLayout extends CardView {
  /**
   * Size codes for thumbnailSize; they hold the same values as the constants in MediaItemLayout,
   * which passes its own size through unchanged.
   */
  public static final int THUMBNAIL_SIZE_MAXIMUM = 0;
  public static final int THUMBNAIL_SIZE_MEDIUM = 1;
  public static final int THUMBNAIL_SIZE_SMALL = 2;

  private Context context;
  private AttachmentModel attachmentModel;
  private MediaItemListener listener;
  private int thumbnailSize;
  private boolean showDetails;
  /**
   * bookColor is the background color of the last viewed book and tints the spinner and the
   * settings ripple; darkColor comes from applyDarkTint for the same book and is the ripple's
   * second color.
   */
  private int bookColor;
  private int darkColor;

  @BindView(R.id.image_container_layout)
  CardView imageContainerLayout;

  @BindView(R.id.attachment_image)
  ImageView imageView;

  @BindView(R.id.placeholder_progress)
  ProgressBar progressBar;

  @BindView(R.id.detail_layout)
  RelativeLayout detailLayout;

  @BindView(R.id.attachment_name)
  TextView attachmentName;

  @BindView(R.id.attachment_settings_layout)
  RelativeLayout attachmentSettingsLayout;

  public MediaItemImageLayout(Context context, AttachmentModel attachmentModel,
      MediaItemListener listener, int thumbnailSize, boolean showDetails) {
    super(context);

    this.context = context;
    this.attachmentModel = attachmentModel;
    this.listener = listener;
    this.thumbnailSize = thumbnailSize;
    this.showDetails = showDetails;

    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.media_item_image, this, true);

    // Both colors must be set before setupLayout runs, since it reads them for the spinner and the
    // ripple.
    bookColor =
        ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(),
            RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

    darkColor =
        ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance()
            .getLastViewedBookId());

    // Binding has to come before setupLayout, because every @BindView field is null until then.
    ButterKnife.bind(this, view);
    setupLayout();
  }

  @OnClick(R.id.image_container_layout)
  public void imageContainerLayoutListener(){
    listener.onItemClick(attachmentModel);
  }

  @OnClick(R.id.attachment_settings_layout)
  public void settingsLayoutListener(){
    // Passes the settings view itself so the listener gets the exact view that was tapped along
    // with the attachment.
    listener.onDetailsClick(attachmentSettingsLayout, attachmentModel);
  }

  private void setupLayout() {
    // SRC_IN keeps the spinner's shape and replaces its color with bookColor.
    progressBar.getIndeterminateDrawable().setColorFilter(bookColor, android.graphics.PorterDuff.Mode.SRC_IN);

    // Default target of 208 by 150 dp, used as is for GIFs and the medium and maximum sizes; only
    // the small size replaces it.
    int width = (int) AppUtils.pxFromDp(context, 208);
    int height = (int) AppUtils.pxFromDp(context, 150);

    if (AppHelper.isGifAttachment(attachmentModel)) {

      // The image view's parent in the inflated layout must be a RelativeLayout, or this cast
      // fails.
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      this.imageView.setLayoutParams(layoutParams);

      Glide.with(this.context)
          .load(AppHelper.getImageUrlForAttachment(attachmentModel))
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                Target<Drawable> target, boolean isFirstResource) {
              // Returning false in both callbacks lets Glide carry on with its normal handling, so
              // on success it still places the drawable into the view after the spinner is hidden.
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              progressBar.setVisibility(View.GONE);
              return false;
            }
          })
          .into(this.imageView);
    } else {

      // A thumbnailSize outside the three codes loads no image at all.
      if (thumbnailSize == THUMBNAIL_SIZE_SMALL) {
        width = (int) AppUtils.pxFromDp(context, 125);
        height = (int) AppUtils.pxFromDp(context, 90);

        // Portrait thumbnails get the target dimensions swapped
        if (attachmentModel.getThumbnail().getHeight() > attachmentModel.getThumbnail().getWidth()) {
          int tempWidth = width;
          width = height;
          height = tempWidth;
        }
        // centerInside scales the picture to fit inside the box while keeping its aspect ratio, so
        // one side may come out shorter than the target.
        Picasso
            .with(this.context)
            .load(attachmentModel.getThumbnail().getUrl())
            .resize(width, height)
            .centerInside()
            .into(this.imageView, new com.squareup.picasso.Callback() {
              @Override
              public void onSuccess() {
                progressBar.setVisibility(View.GONE);
              }

              @Override public void onError() {

              }
            });

      } else if (thumbnailSize == THUMBNAIL_SIZE_MEDIUM) {

        // Medium decodes into the 208 by 150 dp box but leaves the view's own layout size as
        // inflated.
        Picasso
            .with(this.context)
            .load(attachmentModel.getThumbnail().getUrl())
            .resize(width, height)
            .centerInside()
            .into(imageView, new com.squareup.picasso.Callback() {
              @Override
              public void onSuccess() {
                progressBar.setVisibility(View.GONE);
              }

              @Override public void onError() {

              }
            });
      } else if (thumbnailSize == THUMBNAIL_SIZE_MAXIMUM) {

        // Here the view itself is sized to 208 by 150 dp, and fit() then waits for that measured
        // size before decoding and cropping to fill it.
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.imageView.setLayoutParams(layoutParams);
        // The spinner is hidden before the load starts because this request has no callback to
        // hide it later.
        progressBar.setVisibility(View.GONE);

        Picasso
            .with(this.context)
            .load(attachmentModel.getThumbnail().getUrl())
            .fit()
            .centerCrop()
            .into(imageView);
      }
    }

    // Only with details on is the title row shown and the settings area given its book-colored
    // ripple.
    if (showDetails) {
      detailLayout.setVisibility(VISIBLE);
      attachmentName.setText(attachmentModel.getTitle());
      attachmentSettingsLayout.setBackground(
          ColorHelper.getAdaptiveRippleDrawable(bookColor, darkColor));
    } else {
      detailLayout.setVisibility(GONE);
    }
  }
}
