/*
 * Copies four views from an inflated layout into the fields of the survey submissions fragment,
 * and clears those fields again on unbind. The constructor binds once per layout, and a binding
 * can be unbound only once.
 */
package com.solvoto.devel.activity.survey;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

/**
 * Auto-GeneratedView Bindings
 */
public class SurveySubmissionsActivity$SurveySubmissionsFragment_ViewBinding implements Unbinder {

    /**
     * Kept only until unbind; null afterwards marks the binding as cleared.
     */
    private SurveySubmissionsActivity.SurveySubmissionsFragment target;

    @UiThread
    public SurveySubmissionsActivity$SurveySubmissionsFragment_ViewBinding(SurveySubmissionsActivity.SurveySubmissionsFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has another type.
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SurveySubmissionsActivity.SurveySubmissionsFragment target = this.target;
        // A second unbind call throws here, because the first one set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressLayout = null;
        target.progressBar = null;
        target.listView = null;
        target.emptyText = null;
    }
}
