/*
 * Shows a paged list of topic members as name rows, with a spinner row at the end while the next
 * page loads. The rows hold hash models, and a null entry stands for the spinner, so
 * getItemViewType, getUserItem and the two loading methods all depend on that null. The spinner is
 * tinted with the background colour of the last viewed book, read once when the adapter is built.
 * A tap goes out as an adapter position, which the listener can turn back into a user with
 * getUserItem.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Lists the members of a topic by name, plus an optional loading row at the end while more pages
 * exist. Tapping a member reports its position. Mutators only edit the rows; the caller notifies.
 */
public class CommunityListMembersAdapter extends RecyclerView.Adapter<CommunityListMembersAdapter.BaseViewHolder> {
    /**
     * getItemViewType returns one of these and onCreateViewHolder receives it back to pick the
     * layout, so the two values must differ.
     */
    public static final int VIEW_TYPE_MEMBER = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    private MembersListener listener;
    /**
     * A null entry is the loading row.
     */
    private List<CommunityUserHashModel> items;
    private int bookColor;

    /**
     * The members list is copied, so later edits to the caller's list do not reach the rows. It
     * must not be null, since the ArrayList copy constructor throws on null, unlike addLineItems.
     */
    public CommunityListMembersAdapter(Context context, List<CommunityUserHashModel> members) {
        this.items = new ArrayList<>(members);
        // Read once here: if the last viewed book changes later, this adapter's spinner keeps the
        // old tint.
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_centered_list_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof MemberViewHolder) {
            CommunityUserModel user = getUserItem(position);
            // A member whose details were not found locally shows an empty row.
            ((MemberViewHolder) holder).nameText.setText(user != null ? user.getFirstName() + " " + user.getLastName() : "");
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows from the entry alone: for rows [a, b, null], position 2 is
        // VIEW_TYPE_LOADING and positions 0 and 1 are VIEW_TYPE_MEMBER.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The user of a member row; null for the loading row.
     */
    public CommunityUserModel getUserItem(int position) {
        CommunityUserHashModel item = items.get(position);
        // Also null when a member row's hash model has no data, so callers must check the result
        // in either case.
        return item != null ? item.getData() : null;
    }

    /**
     * Appends the members after the present rows. A null list adds nothing.
     */
    public void addLineItems(List<CommunityUserHashModel> members) {
        if (members != null) {
            items.addAll(members);
        }
    }

    public void addLoadingItem() {
        // Each call adds another null, while removeLoadingItem takes out only one per call, so the
        // row should be added once per page load.
        items.add(null);
    }

    /**
     * Removes the loading row, if there is one.
     */
    public void removeLoadingItem() {
        // List.remove(Object) drops the first null it finds. When there is none it returns false
        // and the list stays unchanged.
        items.remove(null);
    }

    public void setListener(MembersListener listener) {
        this.listener = listener;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class MemberViewHolder extends BaseViewHolder {
        TextView nameText;

        MemberViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);

            // Only the name layout takes the tap. The NO_POSITION check skips taps on a row that
            // was removed, or whose data changed, before the next layout pass.
            view.findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    public interface MembersListener {
        void onMemberSelected(int position);
    }
}
