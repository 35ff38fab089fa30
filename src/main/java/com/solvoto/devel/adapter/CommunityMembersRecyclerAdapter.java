/*
 * Shows users with a check box each, pages them in with a trailing spinner row, and keeps a
 * selected flag on every row. Each row is a LineItem holding the hash model, its view type and
 * that flag. addLineItems sets the flag from the selected id list, toggleLineItemSelected flips
 * it, and onBindViewHolder copies it into the check box. The id list is shared with the caller and
 * read only as rows are added, so the flags and the ids stay in step only as far as the listener
 * updates both. The spinner takes the background colour of the last viewed book.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Users to pick from, each with a check box, plus an optional loading row at the end while more
 * pages exist. A tap is reported to the listener, which keeps the id list and toggles the row.
 * Mutators only edit the rows; the caller notifies.
 */
public class CommunityMembersRecyclerAdapter extends RecyclerView.Adapter<CommunityMembersRecyclerAdapter.BaseViewHolder> {
    public static final int VIEW_TYPE_MEMBER = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    private MemberSelectedListener listener;
    /**
     * Loading rows have a null model and VIEW_TYPE_LOADING; member rows come only from
     * addLineItems.
     */
    private List<LineItem> items;
    /**
     * Read only when rows are added: a user whose id is in it starts selected.
     */
    private List<Integer> selectedUserIds;
    private int bookColor;

    public CommunityMembersRecyclerAdapter(Context context, List<CommunityUserHashModel> users, List<Integer> selectedUserIds) {
        // Stored as given, not copied, so ids the caller adds to this list later still count for
        // rows added after that.
        this.selectedUserIds = selectedUserIds;
        this.items = new ArrayList<>();
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        // Must come after items and selectedUserIds are set, because addLineItems appends to the
        // first and reads the second.
        addLineItems(users);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_member_select_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Read before the type check. A loading row's model is null, but the model is used only in
        // the member branch.
        LineItem item = items.get(position);
        if (holder instanceof MemberViewHolder) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            CommunityUserModel user = item.model.getData();
            memberHolder.nameText.setText(user != null ? user.getFirstName() + " " + user.getLastName() : "");
            // Set on every bind because holders are recycled: the flag lives on the row, not on
            // the check box.
            memberHolder.selectedCheckBox.setChecked(item.selected);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stored on each row when it is made, so loading rows are told apart by their type, not by
        // a null entry.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CommunityUserModel getUserModel(int position) {
        // Only for member rows: a loading row has a null model, so this throws
        // NullPointerException there. Returns null when the user has no data.
        return items.get(position).model.getData();
    }

    public boolean isSelected(int position) {
        return items.get(position).selected;
    }

    public void toggleLineItemSelected(int position) {
        LineItem item = items.get(position);
        // Flips the flag only. The selected id list is not touched, and the caller must notify
        // before the check box redraws.
        item.selected = !item.selected;
    }

    /**
     * Appends the users; each starts selected when its id is in the selected id list. A null list
     * adds nothing.
     */
    public void addLineItems(List<CommunityUserHashModel> users) {
        if (users == null) {
            return;
        }
        for (CommunityUserHashModel user : users) {
            // Example: with selected ids [3, 7], a user with id 7 starts checked and one with id 5
            // does not. A user with no data starts unchecked, and so does every user when the id
            // list is null.
            boolean selected = user.getData() != null && selectedUserIds != null && selectedUserIds.contains(user.getData().getId());
            items.add(new LineItem(user, VIEW_TYPE_MEMBER, selected));
        }
    }

    public void addLoadingItem() {
        items.add(new LineItem(null, VIEW_TYPE_LOADING, false));
    }

    /**
     * Removes the last loading row, if any.
     */
    public void removeLoadingItem() {
        // Scans from the end, where addLoadingItem puts the row, and stops after the first match,
        // so each call removes at most one loading row.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (VIEW_TYPE_LOADING == items.get(i).viewType) {
                items.remove(i);
                return;
            }
        }
    }

    /**
     * Removes every row, the loading row too. The selected id list is left as it is.
     */
    public void clearItems() {
        items.clear();
    }

    public void setListener(MemberSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps each row's state outside the view holders, so a selection survives scrolling and
     * recycling.
     */
    private static class LineItem {
        CommunityUserHashModel model;
        int viewType;
        boolean selected;

        LineItem(CommunityUserHashModel model, int viewType, boolean selected) {
            this.model = model;
            this.viewType = viewType;
            this.selected = selected;
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class MemberViewHolder extends BaseViewHolder {
        CheckBox selectedCheckBox;
        TextView nameText;

        MemberViewHolder(View view) {
            super(view);
            selectedCheckBox = (CheckBox) view.findViewById(R.id.selected);
            nameText = (TextView) view.findViewById(R.id.name);

            view.findViewById(R.id.container_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tap only; the listener decides whether to toggle the row and
                    // update the ids. NO_POSITION means the row is gone or has a change pending.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMemberSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    public interface MemberSelectedListener {
        void onMemberSelected(int position);
    }
}
