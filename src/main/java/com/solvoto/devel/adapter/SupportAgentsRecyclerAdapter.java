/*
 * Keeps a single list of LineItem rows, each a user row (the owner or an agent) or a footer row
 * flagged isFooter, and picks the view type from that flag. The book colors and whether the
 * current user authors the book are read once, in the constructor, from the book id. Row taps and
 * remove taps report adapter positions to MembersListener, and getUserItem maps a position back to
 * its user. Callers add the owner first, then pages of agents, and wrap each page load in
 * addLoadingItem and removeLoadingItem.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.solvoto.devel.service.DatabaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a support ticket's owner, then its agents, with a loading row at the end while more pages
 * exist. Book authors get a remove action on each agent row; the owner row has none. Only the
 * list changes in the add and remove methods; the caller notifies.
 */
public class SupportAgentsRecyclerAdapter extends RecyclerView.Adapter<SupportAgentsRecyclerAdapter.BaseViewHolder> {

    /**
     * onCreateViewHolder inflates the footer layout for any type other than ITEM.
     */
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    private List<LineItem> lineItems;
    private MembersListener listener;
    /**
     * Fixed at construction; a change in authorship shows only in a new adapter.
     */
    private boolean isBookAuthor;
    /**
     * Book background color, used for the remove text and the footer's progress bar; darkColor
     * only tints the row ripple.
     */
    private int lightColor;
    private int darkColor;

    public interface MembersListener {
        void onMemberSelected(int itemPosition);

        void onMemberRemoved(int itemPosition);
    }

    public SupportAgentsRecyclerAdapter(Context context, int bookId) {
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
        this.isBookAuthor = DatabaseService.isBookAuthor(context, bookId);

        lineItems = new ArrayList<>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_agent_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Footer holders need no binding here, because the progress bar is tinted when the holder
        // is created.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            LineItem item = lineItems.get(position);
            CommunityUserModel user = item.user;

            // Examples: first "Ana" and last "Lee" give "Ana Lee"; only first "Ana" gives "Ana";
            // neither name gives the username.
            if (TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(user.getLastName())) {
                itemViewHolder.nameText.setText(user.getUsername());
            } else if (TextUtils.isEmpty(user.getLastName())) {
                itemViewHolder.nameText.setText(user.getFirstName());
            } else {
                itemViewHolder.nameText.setText(user.getFirstName() + " " + user.getLastName());
            }

            // Both visibilities are set on every bind because holders are recycled between owner
            // and agent rows.
            itemViewHolder.ownerText.setVisibility(item.isOwner ? View.VISIBLE : View.GONE);
            // The remove action shows only when the current user authors the book, and never on
            // the owner row.
            itemViewHolder.removeText.setVisibility(isBookAuthor && !item.isOwner ? View.VISIBLE : View.GONE);
            itemViewHolder.removeText.setTextColor(lightColor);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return lineItems.get(position).isFooter ? FOOTER : ITEM;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public void setListener(MembersListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the loading row.
     */
    public CommunityUserModel getUserItem(int position) {
        // The footer row was built with a null user.
        return lineItems.get(position).user;
    }

    /**
     * Adds the owner row; callers add it first, to an empty adapter.
     */
    public void addOwnerItem(CommunityUserModel owner) {
        // The constructor takes no owner flag, so isOwner is set right after.
        LineItem item = new LineItem(owner, false);
        item.isOwner = true;
        lineItems.add(item);
    }

    /**
     * Each hash model contributes the user from getData; the loop needs a non-null list.
     */
    public void addLineItems(List<CommunityUserHashModel> users) {
        for (CommunityUserHashModel user : users) {
            lineItems.add(new LineItem(user.getData(), false));
        }
    }

    public void addLoadingItem() {
        // The footer row's user stays null; onBindViewHolder never reads it, since footer holders
        // skip the user branch.
        lineItems.add(new LineItem(null, true));
    }

    public void removeLoadingItem() {
        // The scan keeps the last footer it meets, so each call removes at most one loading row.
        LineItem footerItem = null;
        for (LineItem lineItem : lineItems) {
            if (lineItem.isFooter) {
                footerItem = lineItem;
            }
        }
        if (footerItem != null) {
            // LineItem does not override equals, so remove matches this exact object.
            lineItems.remove(footerItem);
        }
    }

    private static class LineItem {
        CommunityUserModel user;
        boolean isFooter;
        /**
         * Only addOwnerItem sets this; every other row keeps false.
         */
        boolean isOwner;

        LineItem(CommunityUserModel user, boolean isFooter) {
            this.user = user;
            this.isFooter = isFooter;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView ownerText;
        TextView removeText;

        ItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            ownerText = (TextView) view.findViewById(R.id.subtitle);
            removeText = (TextView) view.findViewById(R.id.remove);

            // The ripple runs from transparent to the dark book tint and is set once per holder,
            // since darkColor does not change.
            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION drops taps on a row that is being removed or not yet laid out.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMemberSelected(getAdapterPosition());
                    }
                }
            });

            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMemberRemoved(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // Tinted once at creation, because lightColor is fixed for the adapter's life.
            progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
