/*
 * Shows one file attachment either as a coloured button that starts a download, or, in the detail
 * form, as a thumbnail with a name and a settings area. The constructor reads the book's colours,
 * inflates one of two layouts into itself and runs the matching setup method. A button tap logs a
 * start event, registers onComplete and hands the attachment to the listener; onComplete then logs
 * completion. downloadPending and receiverRegistered let the attach and detach callbacks drop the
 * receiver while the view is off screen and register it again on return, until a completion
 * arrives.
 */
package com.solvoto.devel.layout;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.AppUtils;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

public class MediaItemFileLayout extends LinearLayout {

    /**
     * Every binding is optional because each of the two layouts holds only some of these ids.
     * Fields belonging to the other layout stay null and must not be touched by a setup method.
     */
    @Nullable @BindView(R.id.attachment_file)
    FButton fileButton;
    @Nullable@BindView(R.id.attachment_image)
    ImageView imageView;
    @Nullable@BindView(R.id.placeholder_progress)
    ProgressBar progressBar;
    @Nullable@BindView(R.id.attachment_name)
    TextView attachmentName;
    @Nullable@BindView(R.id.attachment_settings_layout)
    RelativeLayout attachmentSettingsLayout;

    private Context context;
    private AttachmentModel attachmentModel;
    private MediaItemListener listener;
    /**
     * Compared with MediaItemLayout.THUMBNAIL_SIZE_SMALL to decide whether the button gets a fixed
     * narrow width.
     */
    private int thumbnailSize;
    private int bookFeatureId;
    private int bookId;
    /**
     * The book's background colour, used for the button and as the ripple's base in the detail
     * layout.
     */
    private int bookColor;
    private int darkColor;
    /**
     * Set on a download tap and cleared only by onComplete. It survives detach, so
     * onAttachedToWindow knows to listen again.
     */
    private boolean downloadPending;
    /**
     * True while onComplete is registered. Every unregister checks it, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    public MediaItemFileLayout(Context context, int bookFeatureId, int bookId, AttachmentModel attachmentModel, MediaItemListener listener, int imageSize, boolean isDetailLayout) {
        super(context);
        this.context = context;
        this.attachmentModel = attachmentModel;
        this.listener = listener;
        this.thumbnailSize = imageSize;
        this.bookFeatureId = bookFeatureId;
        this.bookId = bookId;

        bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, bookId);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The choice is fixed for the life of the view; the fields used only by the other setup
        // method stay null.
        if(isDetailLayout){
            View view = inflater.inflate(R.layout.media_item_file_details, this, true);
            ButterKnife.bind(this, view);
            setupDetailLayout();
        }else{
            View view = inflater.inflate(R.layout.media_item_file, this, true);
            ButterKnife.bind(this, view);
            setupNonDetailLayout();
        }
    }

    private void setupNonDetailLayout(){
        // Small tiles get a button 48 dp wide, converted to pixels and truncated to int, with
        // wrap-content height. Other sizes keep the layout's own dimensions.
        if (thumbnailSize == MediaItemLayout.THUMBNAIL_SIZE_SMALL) {
            ViewGroup.LayoutParams params = fileButton.getLayoutParams();
            float pixelsPerFile = AppUtils.pxFromDp(context, 48);
            params.width = (int) pixelsPerFile;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            fileButton.setLayoutParams(params);
        }

        fileButton.setText(attachmentModel.getTitle());
        fileButton.setButtonColor(bookColor);

        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike AttachmentNoThumbnailLayout, SURVEY is not tracked here. Keep this set
                // matching the receiver's switch.
                switch(bookFeatureId){
                    case BookFeatureModel.ANNOUNCEMENTS:
                        KnowledgeApp.getInstance().getAnalyticsTracker().announcementsFileDownloadInit(bookId, attachmentModel.getId());
                        break;
                    case BookFeatureModel.COMMUNITY:
                        KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadInit(bookId, attachmentModel.getId());
                        break;
                    case BookFeatureModel.CONTACTS:
                        KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadInit(bookId, attachmentModel.getId());
                        break;
                    case BookFeatureModel.SUPPORT:
                        KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadInit(bookId, attachmentModel.getId());
                        break;
                    case BookFeatureModel.FORUM:
                        KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadInit(bookId, attachmentModel.getId());
                        break;
                    default:
                        //No analytics tracking
                }

                // Registered before the listener is told of the click, so a completion broadcast
                // for the download it triggers has a receiver waiting.
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                receiverRegistered = true;
                downloadPending = true;
                // listener is dereferenced without a null check here and in the detail click, so
                // the constructor needs a non-null listener.
                listener.onItemClick(attachmentModel);
            }
        });
    }

    private void setupDetailLayout() {
        // A fixed 200 by 150 dp preview, converted to pixels and truncated to int.
        int imageWidth = (int) AppUtils.pxFromDp(context, 200);
        int imageHeight = (int) AppUtils.pxFromDp(context, 150);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;

        imageView.setLayoutParams(layoutParams);
        // Loaded at the image view's new size, with no resize or placeholder.
        Picasso.with(context).load(attachmentModel.getThumbnail().getUrl()).into(imageView);

        attachmentName.setText(attachmentModel.getTitle());

        attachmentSettingsLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(bookColor, darkColor));
        attachmentSettingsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the settings layout view itself along with the model.
                listener.onDetailsClick(attachmentSettingsLayout, attachmentModel);
            }
        });
    }

    /**
     * Logs completion for the same five features as the start event and then stops listening. The
     * download id in the intent is not read, so the first completion broadcast after registering
     * is the one counted.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
      public void onReceive(Context ctxt, Intent intent) {

          switch(bookFeatureId) {
              case BookFeatureModel.ANNOUNCEMENTS:
                  KnowledgeApp.getInstance().getAnalyticsTracker().announcementsFileDownloadComplete(bookId, attachmentModel.getId());
                  break;
              case BookFeatureModel.COMMUNITY:
                  KnowledgeApp.getInstance().getAnalyticsTracker().communityFileDownloadComplete(bookId, attachmentModel.getId());
                  break;
              case BookFeatureModel.CONTACTS:
                  KnowledgeApp.getInstance().getAnalyticsTracker().contactFileDownloadComplete(bookId, attachmentModel.getId());
                  break;
              case BookFeatureModel.SUPPORT:
                  KnowledgeApp.getInstance().getAnalyticsTracker().supportFileDownloadComplete(bookId, attachmentModel.getId());
                  break;
              case BookFeatureModel.FORUM:
                  KnowledgeApp.getInstance().getAnalyticsTracker().forumFileDownloadComplete(bookId, attachmentModel.getId());
                  break;
              default:
                  //No analytics tracking
              }

          // A broadcast already on its way may arrive after onDetachedFromWindow unregistered.
          if (receiverRegistered) {
              context.unregisterReceiver(this);
              receiverRegistered = false;
          }
          // Cleared after unregistering, so a later reattach does not register again.
          downloadPending = false;
      }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only for a download that was started before the last detach and has not
        // yet completed. The receiverRegistered check avoids registering twice.
        if (downloadPending && !receiverRegistered) {
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super runs and leaves downloadPending set, so the next attach can
        // restore the receiver.
        if (receiverRegistered) {
            context.unregisterReceiver(onComplete);
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

}
