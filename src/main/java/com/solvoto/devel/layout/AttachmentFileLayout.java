/*
 * Shows an attached file as a name label with a close button, and reports taps to an optional
 * listener. The constructor only inflates and binds the views. bindData must be called afterwards
 * to fill in the name, apply the ripple colours and hook up the close button. The listener is read
 * at tap time, so setListener may come before or after bindData.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.media.Attachment;

public class AttachmentFileLayout extends LinearLayout {
    /**
     * Read only by bindData.
     */
    private Attachment attachment;
    private int lightColor;
    private int darkColor;

    @BindView(R.id.attachment_name)
    TextView attachmentNameText;

    @BindView(R.id.attachment_close_layout)
    FrameLayout attachmentCloseLayout;

    private AttachmentFileListener listener;

    public interface AttachmentFileListener {
        void onAttachmentClosed();
        void onAttachmentSelected();
    }

    private Context context;

    public AttachmentFileLayout(Context context, Attachment attachment, int lightColor, int darkColor) {
        super(context);

        this.context = context;
        this.attachment = attachment;
        this.lightColor = lightColor;
        this.darkColor = darkColor;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.attachment_file, this, true);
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

        // Set here rather than through ButterKnife, so this handler is not debounced, and calling
        // bindData again replaces it.
        attachmentCloseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAttachmentClosed();
                }
            }
        });
    }

    public void setListener(AttachmentFileListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.attachment_name)
    public void openAttachmentListener() {
        // Taps before setListener are silently ignored.
        if (listener != null) {
            listener.onAttachmentSelected();
        }
    }
}
