/*
 * Shows an alert icon with an unread-count text and forwards taps on the badge to an optional
 * listener. It can be built from code or inflated from XML through the two-argument constructor;
 * both paths inflate the badge layout into itself and bind the views. setUnreadCount chooses the
 * text and hides the count when it is empty.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;

/**
 * Layout that holds a notification icon and a textview for notification counts
 */
public class NotificationBadgeLayout extends RelativeLayout {

    @BindView(R.id.alert) ImageView alertImage;
    @BindView(R.id.unread_count) TextView unreadCountText;

    private NotificationBadgeListener listener;

    public NotificationBadgeLayout(Context context) {
        // A null attribute set means no XML attributes are applied.
        this(context, null);
    }

    public NotificationBadgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_badge_layout, this, true);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.badge_layout)
    public void badgeLayoutListener() {
        // The listener is optional, so taps before setListener are ignored.
        if (listener != null) {
            listener.onPressed();
        }
    }

    public void setAlertBackground(Drawable drawable) {
        alertImage.setBackground(drawable);
    }

    public void setUnreadCountTextColor(int color) {
        unreadCountText.setTextColor(color);
    }

    public void setUnreadCount(int total) {
        // 0 gives empty text, and any other value below 10, negatives included, is shown as
        // written. Values of 10 or more use the notifications_badge_gt_ten string.
        if (total == 0) {
            unreadCountText.setText("");
        }
        else if (total < 10) {
            unreadCountText.setText(String.valueOf(total));
        }
        else {
            unreadCountText.setText(getContext().getString(R.string.notifications_badge_gt_ten));
        }

        // Visibility follows the resulting text, so an empty count is GONE and frees its space.
        if (!TextUtils.isEmpty(unreadCountText.getText().toString())) {
            unreadCountText.setVisibility(VISIBLE);
        }
        else {
            unreadCountText.setVisibility(GONE);
        }
    }

    public void setListener(NotificationBadgeListener listener) {
        this.listener = listener;
    }

    public interface NotificationBadgeListener {
        void onPressed();
    }
}
