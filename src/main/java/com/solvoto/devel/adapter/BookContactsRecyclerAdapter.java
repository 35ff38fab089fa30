/*
 * Keeps two source lists, recent-activity contacts and all contacts, plus a loading flag, and
 * derives from them a flat row list of headers, contact rows and an optional footer. Every mutator
 * changes a source list or the flag and then rebuilds the rows in createLineItems, which also
 * notifies the RecyclerView, so positions can shift after any change. The row type selects the
 * holder: a header, a progress footer, or a contact row shared by both sections. Clicks report the
 * row position, which callers map back through getContactItem and isPositionRecentActivity.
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
import com.solvoto.devel.model.contact.ContactSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's contacts in two sections, each led by a header row when it has contacts: contacts with
 * recent activity (with their unread counts), then all contacts, then a loading row while more
 * pages exist. The rows are rebuilt from the two lists after every change.
 */
public class BookContactsRecyclerAdapter extends RecyclerView.Adapter<BookContactsRecyclerAdapter.BaseViewHolder> {

    /**
     * Row types. Recent and plain contact rows share one layout and holder; the type decides only
     * whether an unread badge may show.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_RECENT = 1;
    private static final int VIEW_TYPE_CONTACT = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    private Context context;
    private List<ContactSummaryModel> recentContacts;
    private List<ContactSummaryModel> contacts;
    /**
     * When true, a footer row with a progress bar closes the list.
     */
    private boolean loading;
    /**
     * Derived from the two lists and the flag, and replaced whole on each rebuild rather than
     * edited in place.
     */
    private List<LineItem> lineItems;
    private ContactSelectedListener listener;
    private int lightColor;
    private int darkColor;

    public interface ContactSelectedListener {
        void onContactSelected(int position);
    }

    public BookContactsRecyclerAdapter(Context context) {
        this.context = context;
        // The colours come from the last viewed book when the adapter is made and stay fixed
        // afterwards.
        this.lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());

        recentContacts = new ArrayList<>();
        contacts = new ArrayList<>();
        // Starts with no rows, since both lists are empty and loading is false.
        createLineItems();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
            return new ContactViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem item = lineItems.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(item.headerText);
            headerViewHolder.titleText.setTextColor(lightColor);
        } else if (holder instanceof ContactViewHolder) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            ContactSummaryModel contact = item.contact;

            // An empty display name falls back to the first and last names joined by a space; for
            // example, first name A and last name B give "A B".
            if (TextUtils.isEmpty(contact.getUser().getName())) {
                contactViewHolder.nameText.setText(contact.getUser().getFirstName() + " " + contact.getUser().getLastName());
            } else {
                contactViewHolder.nameText.setText(contact.getUser().getName());
            }

            // Visibility is set both ways, because a reused holder may come from a row that had a
            // subtitle.
            if (TextUtils.isEmpty(contact.getSubtitle())) {
                contactViewHolder.subtitleText.setVisibility(View.GONE);
            } else {
                contactViewHolder.subtitleText.setVisibility(View.VISIBLE);
                contactViewHolder.subtitleText.setText(contact.getSubtitle());
            }

            // Unread counts show in the recent-activity section only.
            if (item.viewType == VIEW_TYPE_RECENT && contact.getUnreadMessageCount() != null && contact.getUnreadMessageCount() > 0) {
                contactViewHolder.unreadCountText.setVisibility(View.VISIBLE);
                contactViewHolder.unreadCountText.setText(Integer.toString(contact.getUnreadMessageCount()));
                contactViewHolder.unreadCountText.setBackgroundColor(lightColor);
            } else {
                // Hidden for plain contact rows and for null or zero counts. A reused holder may
                // still show a badge from its last row.
                contactViewHolder.unreadCountText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return lineItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public void setListener(ContactSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for header and loading rows.
     */
    public ContactSummaryModel getContactItem(int position) {
        return lineItems.get(position).contact;
    }

    /**
     * Example: with 2 recent and 3 other contacts and loading on, the rows are 0 header, 1 and 2
     * recent, 3 header, 4 to 6 contacts and 7 footer. Only rows 1 and 2 answer true here.
     */
    public boolean isPositionRecentActivity(int position) {
        return lineItems.get(position).viewType == VIEW_TYPE_RECENT;
    }

    /**
     * The entries of the all-contacts section.
     */
    public int getContactsCount() {
        // Counts entries, not rows, so the headers and the footer are left out.
        return contacts.size();
    }

    public void addContactsWithRecentActivity(List<ContactSummaryModel> models) {
        // Appended after the existing entries; nothing removes duplicates.
        recentContacts.addAll(models);
        createLineItems();
    }

    public void addContacts(List<ContactSummaryModel> models) {
        contacts.addAll(models);
        createLineItems();
    }

    public void removeContactWithActivity(ContactSummaryModel model) {
        // List.remove drops the first entry that equals the model by its equals method.
        recentContacts.remove(model);
        createLineItems();
    }

    /**
     * Drops the recent-activity entries of one user.
     */
    public void removeContactsWithActivity(int userId) {
        // Matches are collected first and removed afterwards, since removing from the list while
        // the for-each loop walks it would throw ConcurrentModificationException.
        List<ContactSummaryModel> removed = new ArrayList<>();
        for (ContactSummaryModel contact : recentContacts) {
            if (contact.getUser().getId() == userId) {
                removed.add(contact);
            }
        }
        recentContacts.removeAll(removed);
        createLineItems();
    }

    public void removeContactsWithActivity() {
        recentContacts.clear();
        createLineItems();
    }

    public void addLoadingItem() {
        loading = true;
        createLineItems();
    }

    public void removeLoadingItem() {
        loading = false;
        createLineItems();
    }

    /**
     * Empties both sections and drops the loading row.
     */
    public void clear() {
        recentContacts.clear();
        contacts.clear();
        loading = false;
        createLineItems();
    }

    /**
     * Some callers change the lists without notifying, so every rebuild notifies.
     */
    private void createLineItems() {
        lineItems = new ArrayList<>();

        // A section and its header appear only when the section has entries, so an empty list
        // shows no header.
        if (recentContacts.size() > 0) {
            lineItems.add(new LineItem(VIEW_TYPE_HEADER, null, context.getString(R.string.contacts_recent_activity)));
            for (ContactSummaryModel contact : recentContacts) {
                lineItems.add(new LineItem(VIEW_TYPE_RECENT, contact, null));
            }
        }

        if (contacts.size() > 0) {
            lineItems.add(new LineItem(VIEW_TYPE_HEADER, null, context.getString(R.string.contacts_all)));
            for (ContactSummaryModel contact : contacts) {
                lineItems.add(new LineItem(VIEW_TYPE_CONTACT, contact, null));
            }
        }

        if (loading) {
            lineItems.add(new LineItem(VIEW_TYPE_FOOTER, null, null));
        }

        // Notifies everything at once, so no row animations run and all visible rows rebind.
        notifyDataSetChanged();
    }

    private static class LineItem {
        int viewType;
        ContactSummaryModel contact;
        String headerText;

        LineItem(int viewType, ContactSummaryModel contact, String headerText) {
            this.viewType = viewType;
            this.contact = contact;
            this.headerText = headerText;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        TextView titleText;

        HeaderViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
        }
    }

    public class ContactViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView subtitleText;
        TextView unreadCountText;

        ContactViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name);
            subtitleText = (TextView) view.findViewById(R.id.subtitle);
            unreadCountText = (TextView) view.findViewById(R.id.unread_count);

            // Transparent at rest, with the book's dark tint as the ripple.
            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on rows without a position, such as one being removed, are ignored.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onContactSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        FooterViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // The spinner is tinted with the book's light colour; the footer holder has nothing
            // else to bind.
            progressBar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
