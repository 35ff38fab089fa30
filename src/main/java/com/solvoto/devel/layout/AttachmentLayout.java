/*
 * Shows an attachment row with a hidden thumbnail, a name label and either a close or a download
 * button, and reports taps to an optional listener. The constructor inflates and binds the views.
 * bindData then fills in the name, applies the ripple colours and hides the image. showCloseIcon
 * or showDownloadIcon then chooses which button is visible and wires it. Tapping the name or the
 * image reports selection, the close button reports closing and the download button reports a
 * download.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.media.Attachment;

public class AttachmentLayout extends LinearLayout {
    private Attachment attachment;
    private int lightColor;
    private int darkColor;

    @BindView(R.id.attachment_image)
    ImageView attachmentImage;

    @BindView(R.id.attachment_name)
    TextView attachmentNameText;

    @BindView(R.id.attachment_download_layout)
    FrameLayout attachmentDownloadLayout;

    @BindView(R.id.attachment_close_layout)
    FrameLayout attachmentCloseLayout;

    /**
     * Read at tap time, so it may be set before or after the show methods, and while it is null
     * every tap is ignored.
     */
    private AttachmentListener listener;

    public interface AttachmentListener {
        void onAttachmentClosed();
        void onAttachmentSelected();
        void onAttachmentDownload();
    }

    private Context context;

    public AttachmentLayout(Context context, Attachment attachment, int lightColor, int darkColor) {
        super(context);

        this.context = context;
        this.attachment = attachment;
        this.lightColor = lightColor;
        this.darkColor = darkColor;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.attachment_item, this, true);
        ButterKnife.bind(this, view);
    }

    public void bindData() {
        // Fall back to the last path segment when the attachment has no name
        if (TextUtils.isEmpty(attachment.getName())) {
            String fileName = attachment
                    .getUri()
                    .getPath()
                    .substring(attachment
                            .getUri()
                            .getPath()
                            .lastIndexOf("/") + 1);
            attachmentNameText.setText(fileName);
        } else {
            attachmentNameText.setText(attachment.getName());
        }

        attachmentNameText.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
        attachmentDownloadLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));

        attachmentImage.setVisibility(GONE);
    }

    /**
     * Shows close and hides download. Only the visible button gets a listener here, and each call
     * installs a fresh one.
     */
    public void showCloseIcon() {
        attachmentCloseLayout.setVisibility(VISIBLE);
        attachmentDownloadLayout.setVisibility(GONE);

        attachmentCloseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentClosed();
                }
            }
        });
    }

    /**
     * The mirror of showCloseIcon. A close listener set earlier stays attached, but its view is
     * gone.
     */
    public void showDownloadIcon() {
        attachmentCloseLayout.setVisibility(GONE);
        attachmentDownloadLayout.setVisibility(VISIBLE);

        attachmentDownloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentDownload();
                }
            }
        });
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.attachment_name)
    public void openAttachmentListener() {
        if (listener != null) {
            listener.onAttachmentSelected();
        }
    }

    /**
     * Uses the same callback as the name, so both taps count as selecting the attachment.
     */
    @OnClick(R.id.attachment_image)
    public void onAttachmentImageListener() {
        if (listener != null) {
            listener.onAttachmentSelected();
        }
    }
}
