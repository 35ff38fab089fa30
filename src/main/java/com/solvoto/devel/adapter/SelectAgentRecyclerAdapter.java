/*
 * Lists agents by display name so the user can pick one. Rows are inflated from a centred
 * list-item layout. A press anywhere on a row's name layout sends the row's adapter position to
 * the SelectAgentListener, and the host can read the chosen UserModel back with getItem. The list
 * passed in is used as is, so its order is the row order.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.List;

public class SelectAgentRecyclerAdapter extends RecyclerView.Adapter<SelectAgentRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<UserModel> list;
    private SelectAgentListener listener;
    private int lightColor;
    private int darkColor;

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_layout) LinearLayout nameLayout;
        @BindView(R.id.name) TextView nameText;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; without one, selections are ignored.
                    if (listener != null){
                        listener.onAgentSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public SelectAgentRecyclerAdapter(Context context, List<UserModel> agentList){
        this.context = context;
        // The list is held by reference, so later changes to it show up only after the adapter is
        // notified.
        this.list = agentList;

        // lightColor is the background colour ColorHelper gives for the last viewed book in the
        // KnowledgeApp instance.
        lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        // darkColor comes from applyDarkTint for the same last viewed book id.
        darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_centered_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserModel agent = getItem(position);
        // Only the display name is shown for each agent.
        holder.nameText.setText(agent.getDisplayName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public UserModel getItem(int position){
        // Positions map directly onto the list, so the position from onAgentSelected gives the
        // chosen agent.
        return list.get(position);
    }

    public void setListener(SelectAgentListener listener){
        this.listener = listener;
    }

    public interface SelectAgentListener {
        void onAgentSelected(int position);
    }
}
