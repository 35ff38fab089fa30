/*
 * Backs a RecyclerView of users with check marks and an optional loading row for paging. Rows live
 * in lineItems, each either a user or a footer marker, and getItemViewType picks the layout from
 * that marker. A tap goes through ItemViewHolder to the listener with the adapter position; the
 * listener is expected to call toggleSelectContact and then notify, since nothing here notifies.
 * Picks are matched by user id through indexOfSelected, so a UserModel from a later page or search
 * shows as picked when its id matches.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a book's users with a check mark each, plus a loading row at the end while more pages
 * exist. The picked users are kept by id apart from the rows, so a pick survives a new search that
 * clears the rows. Only the lists change here; the caller notifies.
 */
public class UsersForSegmentsRecyclerAdapter extends RecyclerView.Adapter<UsersForSegmentsRecyclerAdapter.BaseViewHolder> {

    /**
     * Returned by getItemViewType and checked in onCreateViewHolder; any type other than ITEM gets
     * the footer layout.
     */
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    private Context context;
    private List<LineItem> lineItems;
    /**
     * Picked users in pick order, with at most one entry per id as long as changes go through
     * toggleSelectContact and setSelectedContacts.
     */
    private List<UserModel> selectedContacts;
    private UserSelectedListener listener;
    private int lightColor;
    /**
     * lightColor tints check marks and the footer spinner; darkColor is each row's ripple. Both
     * are read once from the last viewed book at construction.
     */
    private int darkColor;

    public interface UserSelectedListener {
        /**
         * Gets a position that is never NO_POSITION; changing the pick is left to the listener.
         */
        void onUserSelected(int position);
    }

    public UsersForSegmentsRecyclerAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());

        lineItems = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        addLineItems(users);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Footer rows need no binding here, as their spinner is tinted once when the holder is
        // made.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            UserModel user = getUser(position);

            // A user with no first name shows by id, as in the survey user filter.
            if (TextUtils.isEmpty(user.getFirstName())) {
                // Any last name is dropped in this case, so a user with only a last name still
                // shows by id.
                itemViewHolder.nameText.setText(context.getString(R.string.survey_user_no_name, Integer.toString(user.getId())));
            } else if (TextUtils.isEmpty(user.getLastName())) {
                itemViewHolder.nameText.setText(user.getFirstName());
            } else {
                itemViewHolder.nameText.setText(user.getFirstName() + " " + user.getLastName());
            }

            if (indexOfSelected(user.getId()) >= 0) {
                itemViewHolder.selectedImage.setBackgroundResource(R.mipmap.ic_checkmark_selected_16dp);
                // mutate() gives this row's drawable its own state, so the tint does not spread to
                // other rows that share the same mipmap's constant state.
                itemViewHolder.selectedImage.getBackground().mutate().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
            } else {
                itemViewHolder.selectedImage.setBackgroundResource(R.mipmap.ic_checkmark_empty_16dp);
                itemViewHolder.selectedImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
            }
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

    public void setListener(UserSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the loading row.
     */
    public UserModel getUser(int position) {
        return lineItems.get(position).user;
    }

    /**
     * Picks the row's user, or drops the pick when it is already picked.
     */
    public void toggleSelectContact(int position) {
        // Precondition: position must be a user row; the loading row has a null user and getId
        // would throw.
        UserModel user = getUser(position);
        int index = indexOfSelected(user.getId());
        if (index >= 0) {
            // Removes by the index found through the id, so a different UserModel instance with
            // the same id still clears the pick.
            selectedContacts.remove(index);
        } else {
            selectedContacts.add(user);
        }
    }

    /**
     * A new list of the picked users, each once.
     */
    public List<UserModel> getSelectedContacts() {
        // Changing the returned list leaves the picks alone, but the UserModel objects are the
        // same ones held here.
        return new ArrayList<>(selectedContacts);
    }

    /**
     * Replaces the picks with these users; a user listed twice is picked once.
     */
    public void setSelectedContacts(List<UserModel> users) {
        // The fresh list comes first because indexOfSelected searches it while the loop fills it;
        // ids 4, 7, 4 leave picks 4 and 7, keeping the first 4.
        selectedContacts = new ArrayList<>();
        for (UserModel user : users) {
            if (indexOfSelected(user.getId()) < 0) {
                selectedContacts.add(user);
            }
        }
    }

    public void addLineItems(List<UserModel> users) {
        for (UserModel user : users) {
            // Rows go after whatever is there, a loading row included, so call removeLoadingItem
            // first to keep the footer last.
            lineItems.add(new LineItem(user, false));
        }
    }

    /**
     * Clears the rows; the picks stay.
     */
    public void clearItems() {
        lineItems.clear();
    }

    public void addLoadingItem() {
        // A null user marks the footer; calling this twice adds two footer rows.
        lineItems.add(new LineItem(null, true));
    }

    public void removeLoadingItem() {
        // The loop keeps the last footer found, and only that one is removed; with no footer
        // nothing changes.
        LineItem footerItem = null;
        for (LineItem lineItem : lineItems) {
            if (lineItem.isFooter) {
                footerItem = lineItem;
            }
        }
        if (footerItem != null) {
            lineItems.remove(footerItem);
        }
    }

    private int indexOfSelected(int userId) {
        // Linear search by id; gives the index into selectedContacts, or -1 when the id is not
        // picked.
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One row: a user with isFooter false, or a null user with isFooter true.
     */
    private static class LineItem {
        UserModel user;
        boolean isFooter;

        LineItem(UserModel user, boolean isFooter) {
            this.user = user;
            this.isFooter = isFooter;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inner, not static, so it can read darkColor and listener from the adapter.
     */
    public class ItemViewHolder extends BaseViewHolder {
        ImageView selectedImage;
        TextView nameText;

        ItemViewHolder(View view) {
            super(view);
            selectedImage = (ImageView) view.findViewById(R.id.selected_image);
            nameText = (TextView) view.findViewById(R.id.name);

            // Transparent at rest, with a ripple in the book's dark color when pressed.
            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while a row is being removed or not yet
                    // laid out; such taps are dropped, as are taps with no listener set.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onUserSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // Tinted once per holder in SRC_IN mode, as footers are never bound.
            progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
