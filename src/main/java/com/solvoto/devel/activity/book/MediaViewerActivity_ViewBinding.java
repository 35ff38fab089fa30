/*
 * Connects MediaViewerActivity's annotated view fields to the views in its layout and later clears
 * them. A constructor looks up each view by id under a root view and assigns it to the matching
 * field. unbind nulls all of them and detaches from the activity, and it can succeed only once.
 */
package com.solvoto.devel.activity.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;

public class MediaViewerActivity_ViewBinding implements Unbinder {
    private MediaViewerActivity target;

    @UiThread
    public MediaViewerActivity_ViewBinding(MediaViewerActivity target) {
        // The window's decor view is the root of everything set by setContentView, so this works
        // only after the layout is set, which onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MediaViewerActivity_ViewBinding(MediaViewerActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the quoted field when the id is absent or the
        // view has another type.
        target.sbVideoPreview = Utils.findRequiredViewAsType(source, R.id.pr_video_view_sb, "field 'sbVideoPreview'", SeekBarEventVideoView.class);
        target.sbMediaController = Utils.findRequiredViewAsType(source, R.id.play_video_controller, "field 'sbMediaController'", SeekBarEventMediaController.class);
        target.imgPreview = Utils.findRequiredViewAsType(source, R.id.pr_image_view, "field 'imgPreview'", ImageView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.pr_web_view, "field 'webView'", WebView.class);
        target.linearText = Utils.findRequiredViewAsType(source, R.id.linear_text, "field 'linearText'", LinearLayout.class);
        target.txtAppTitle = Utils.findRequiredViewAsType(source, R.id.txt_app_title, "field 'txtAppTitle'", TextView.class);
        target.txtPageTitle = Utils.findRequiredViewAsType(source, R.id.txt_page_title, "field 'txtPageTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaViewerActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity's view fields are null, so code that reads them later sees no
        // view.
        target.sbVideoPreview = null;
        target.sbMediaController = null;
        target.imgPreview = null;
        target.webView = null;
        target.linearText = null;
        target.txtAppTitle = null;
        target.txtPageTitle = null;
    }
}
