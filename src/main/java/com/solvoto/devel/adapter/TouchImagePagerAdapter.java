/*
 * Supplies a pager with one page per URI, each inflated from the image_viewer layout and filled by
 * Picasso. instantiateItem tints the spinner, hides the image and starts an asynchronous load
 * scaled to the screen width; the callback then swaps the spinner for the image. Each page's view
 * is also its key object, so isViewFromObject can compare by identity. destroyItem cancels any
 * load still pending on that page's image view before removing the page, so a late callback cannot
 * reach a discarded page.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.widgets.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One zoomable image per page, loaded the way ImageViewerActivity loads its single image: the
 * image stays hidden and the spinner shows until Picasso reports success.
 */
public class TouchImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Uri> uris;
    /**
     * Background color of the last viewed book, read once in the constructor and used for every
     * page's spinner; a change of book after construction is not picked up.
     */
    private int lightColor;

    public TouchImagePagerAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
        this.lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the pager sees changes to it only after this adapter
        // is notified.
        return uris.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so comparing by reference is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_viewer, container, false);
        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image_view);
        final RelativeLayout imageContainerLayout = (RelativeLayout) view.findViewById(R.id.image_container);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.placeholder_progress);

        // SRC_IN keeps the spinner's shape but paints it entirely in the book color.
        progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        imageView.setVisibility(View.GONE);

        // Height 0 keeps the aspect ratio at the screen's pixel width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Picasso.with(context)
                .load(uris.get(position))
                .resize(displayMetrics.widthPixels, 0)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // The black background is set only on success, so while loading or after a
                        // failure the container keeps the layout's own background.
                        imageContainerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_black));
                    }

                    // Failure leaves the spinner shown and the image hidden.
                    @Override
                    public void onError() {
                    }
                });

        // The pager receives only the returned key, so the page must be added to the container
        // here, before returning.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view from instantiateItem, so it can be cast back and
        // searched for the image view whose request is cancelled.
        Picasso.with(context).cancelRequest((TouchImageView) ((View) object).findViewById(R.id.image_view));
        container.removeView((View) object);
    }
}
