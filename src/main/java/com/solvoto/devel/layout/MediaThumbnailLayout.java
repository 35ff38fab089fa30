/*
 * Shows a picked media attachment as a card with its file name and a close button. The constructor
 * inflates and binds the views and writes the name taken from the attachment's path. Tapping the
 * card opens an image or video viewer for the attachment's URI. Tapping close calls the listener,
 * which must be set with setListener beforehand.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.media.Attachment;

public class MediaThumbnailLayout extends CardView {

    @BindView(R.id.attachment_name) TextView attachmentNameText;

    private Context context;
    private Attachment attachment;
    private MediaThumbnailListener listener;

    public MediaThumbnailLayout(Context context, Attachment attachment) {
        super(context);

        this.context = context;
        this.attachment = attachment;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.attachment_thumbnail, this, true);
        ButterKnife.bind(this, view);

        setupLayout();
    }

    @OnClick(R.id.layout_container)
    public void attachmentLayoutListener() {
        // Without a URI, or for types other than image and video, a tap does nothing.
        if(attachment.getUri() != null) {
            if(attachment.getType().equals(AttachmentTypeEnum.IMAGE)) {
                Intent intent = ImageViewerActivity.makeIntent(context, attachment.getUri());
                context.startActivity(intent);
            }
            else if(attachment.getType().equals(AttachmentTypeEnum.VIDEO)) {
                // Video goes to the media viewer with the type name, the URI as a string, the
                // attachment id and the CONTENT feature.
                Intent intent = MediaViewerActivity.makeIntent(getContext(), attachment.getType().toString(), attachment.getUri().toString(), attachment.getId(), BookFeatureModel.CONTENT);
                context.startActivity(intent);
            }
        }
    }

    @OnClick(R.id.attachment_close_layout)
    public void attachmnetCloseListener() {
        listener.onClosed();
    }

    public void setListener(MediaThumbnailListener listener) {
        this.listener = listener;
    }

    private void setupLayout() {
        if(attachment.getUri() != null) {
            String path = attachment.getPath();
            // Keeps the text after the last slash: '/a/b/clip.mp4' gives 'clip.mp4'. A path with
            // no slash is kept whole, since lastIndexOf returns -1 and the substring then starts
            // at 0.
            String displayName = path.substring(path.lastIndexOf("/") + 1);

            attachmentNameText.setText(displayName);
        }
    }

    public interface MediaThumbnailListener {
        void onClosed();
    }
}
