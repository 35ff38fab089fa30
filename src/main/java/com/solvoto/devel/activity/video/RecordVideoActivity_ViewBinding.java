/*
 * Connects RecordVideoActivity's view fields and click handlers to the inflated layout. The
 * constructor looks up each required id under source, which is the window's decor view when only
 * the activity is given, casts it into the matching field, and wires the four buttons to
 * fabRecordListener, fabRetryListener, fabSwitchListener and fabCancelListener through
 * DebouncingOnClickListener. unbind reverses this: it nulls the fields, detaches the listeners and
 * then defers to the base class, and a second call throws IllegalStateException.
 */
package com.solvoto.devel.activity.video;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity_ViewBinding;
import com.solvoto.devel.widgets.TimedTextView;

public class RecordVideoActivity_ViewBinding extends AbstractActivity_ViewBinding {
    /**
     * Cleared by unbind, which is how a repeated unbind is detected.
     */
    private RecordVideoActivity target;

    /**
     * Clickable views are kept so unbind can detach their listeners after the activity's fields
     * are cleared.
     */
    private View fabRecordView;
    private View fabRetryView;
    private View fabSwitchView;
    private View fabCancelView;

    @UiThread
    public RecordVideoActivity_ViewBinding(RecordVideoActivity target) {
        // The decor view covers the whole window, so ids from the base layout and this layout are
        // both found.
        this(target, target.getWindow().getDecorView());
    }


    @UiThread
    public RecordVideoActivity_ViewBinding(RecordVideoActivity target, View source) {
        // The base class binds its own fields first.
        super(target, source);

        this.target = target;

        View view;
        // Throws when the id is missing or its view has another type; the description string names
        // the field in that error.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
        target.recordTimeLayout  = Utils.findRequiredViewAsType(source, R.id.record_time_layout, "field 'recordTimeLayout'", RelativeLayout.class);
        target.recordImage  = Utils.findRequiredViewAsType(source, R.id.record_image, "field 'recordImage'", ImageView.class);
        target.recordingTime  = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'recordingTime'", Chronometer.class);
        view = Utils.findRequiredView(source, R.id.fab_record, "field 'buttonCapture' and method 'fabRecordListener'");
        target.buttonCapture = Utils.castView(view, R.id.fab_record, "field 'buttonCapture'", FloatingActionButton.class);
        fabRecordView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // re-enabled, so a quick double tap runs fabRecordListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fabRecordListener();
            }
        });
        target.recordText  = Utils.findRequiredViewAsType(source, R.id.fab_record_text, "field 'recordText'", TextView.class);
        target.retryLayout  = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'retryLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.fab_retry, "field 'retry' and method 'fabRetryListener'");
        target.retry = Utils.castView(view, R.id.fab_retry, "field 'retry'", FloatingActionButton.class);
        fabRetryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fabRetryListener();
            }
        });
        target.switchLayout  = Utils.findRequiredViewAsType(source, R.id.switch_layout, "field 'switchLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.fab_switch, "field 'switchCamera' and method 'fabSwitchListener'");
        target.switchCamera = Utils.castView(view, R.id.fab_switch, "field 'switchCamera'", FloatingActionButton.class);
        fabSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fabSwitchListener();
            }
        });
        target.cancelLayout  = Utils.findRequiredViewAsType(source, R.id.cancel_layout, "field 'cancelLayout'", RelativeLayout.class);
        target.previewLayout  = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'previewLayout'", FrameLayout.class);
        target.zoomLevel  = Utils.findRequiredViewAsType(source, R.id.zoom_level, "field 'zoomLevel'", TimedTextView.class);
        // fab_cancel has no field in the activity, only a click method, so the view is kept only
        // here.
        view = Utils.findRequiredView(source, R.id.fab_cancel, "method 'fabCancelListener'");
        fabCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fabCancelListener();
            }
        });
    }


    @Override
    public void unbind() {
        RecordVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the check above fails on any later call.
        this.target = null;

        target.appBarLayout = null;
        target.recordTimeLayout = null;
        target.recordImage = null;
        target.recordingTime = null;
        target.buttonCapture = null;
        target.recordText = null;
        target.retryLayout = null;
        target.retry = null;
        target.switchLayout = null;
        target.switchCamera = null;
        target.cancelLayout = null;
        target.previewLayout = null;
        target.zoomLevel = null;

        fabRecordView.setOnClickListener(null);
        fabRecordView = null;
        fabRetryView.setOnClickListener(null);
        fabRetryView = null;
        fabSwitchView.setOnClickListener(null);
        fabSwitchView = null;
        fabCancelView.setOnClickListener(null);
        fabCancelView = null;

        // The base class is unbound last, after this class's fields and listeners.
        super.unbind();
    }
}
