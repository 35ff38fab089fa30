/*
 * Builds one tappable breadcrumb entry that carries an integer id and reports that id to a
 * listener when pressed.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvoto.devel.R;

public class BreadcrumbItemLayout extends LinearLayout {

    @BindView(R.id.breadcrumb_item_layout)
    LinearLayout breadcrumbItemLayout;

    @BindView(R.id.breadcrumb_name)
    AppCompatTextView breadcrumbNameText;

    /**
     * Separate from the View id set by setId; this value is what onItemPressed receives.
     */
    private int id;
    private BreadcrumbItemListener listener;

    public BreadcrumbItemLayout(Context context, int id) {
        super(context);
        this.id = id;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to true, so the breadcrumb views become children of this
        // layout.
        View view = inflater.inflate(R.layout.breadcrumb_item_layout, this, true);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.breadcrumb_item_layout) public void breadcrumbItemListener(){
        // Taps before setListener is called, or after it is set to null, are ignored.
        if(listener != null){
            listener.onItemPressed(id);
        }
    }

    public void setBreadcrumbName(CharSequence breadcrumbName){
        breadcrumbNameText.setText(breadcrumbName);
    }

    public void setListener(BreadcrumbItemListener listener) {
        this.listener = listener;
    }

    public interface BreadcrumbItemListener{
        void onItemPressed(int id);
    }
}
