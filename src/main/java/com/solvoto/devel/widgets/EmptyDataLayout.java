/*
 * Provides a placeholder panel for empty lists: an image with an optional title line and subtext
 * line, filled from either resource ids or strings. Inflation and binding happen only in the two
 * constructors that take attributes. Showing or hiding the view also shows or hides its inner
 * container.
 */
package com.solvoto.devel.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.squareup.picasso.Picasso;

public class EmptyDataLayout extends LinearLayout {
    @BindView(R.id.data_container)
    LinearLayout containerLayout;

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.empty_text)
    TextView emptyText;

    @BindView(R.id.subtext)
    TextView subText;

    /**
     * Unlike the other constructors, this one neither inflates the layout nor binds the view
     * fields.
     */
    public EmptyDataLayout(Context context) {
        super(context);
    }

    public EmptyDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EmptyDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view as root, so binding against it finds
        // the inflated children.
        View view = layoutInflater.inflate(R.layout.empty_data_layout, this, true);

        ButterKnife.bind(this, view);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The inflated container gets the same visibility as this view, so it hides and shows
        // along with it.
        containerLayout.setVisibility(visibility);
    }

    /**
     * A text id of -1 hides that line. A later call with a real id sets the text and makes the line
     * visible again.
     */
    public void setWidgetIds(int emptyListDrawableId, int emptyListTitleTextId, int emptySubtextId) {
        // Picasso loads the drawable resource into the image view and may finish after this method
        // returns.
        Picasso.with(getContext()).load(emptyListDrawableId).into(image);
        if (emptyListTitleTextId == -1) {
            emptyText.setVisibility(GONE);
        } else {
            emptyText.setText(emptyListTitleTextId);
            emptyText.setVisibility(VISIBLE);
        }

        if (emptySubtextId == -1) {
            subText.setVisibility(GONE);
        } else {
            subText.setText(emptySubtextId);
            subText.setVisibility(VISIBLE);
        }
    }

    /**
     * A null or empty string hides that line. A later non-empty call sets the text and makes the
     * line visible again.
     */
    public void setWidgetText(int emptyListDrawableId, String emptyListTitleText, String emptySubtext) {
        Picasso.with(getContext()).load(emptyListDrawableId).into(image);
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(emptyListTitleText)) {
            emptyText.setVisibility(GONE);
        } else {
            emptyText.setText(emptyListTitleText);
            emptyText.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(emptySubtext)) {
            subText.setVisibility(GONE);
        } else {
            subText.setText(emptySubtext);
            subText.setVisibility(VISIBLE);
        }
    }
}
