/*
 * Shows one segment's users in an ExpandableListView where every entry is a group with no
 * children. The constructor builds a fixed list of LineItems from the segment, the users and the
 * hasMore flag. getGroupType tells the list which of three layouts each entry needs, so recycled
 * views come back with the right layout. Header taps go to the listener with the segment. The
 * users list stays shared with the screen through getUserList.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.model.segment.UserSemiAnonymousSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment's details as list groups: a header with the segment's title and its rename and
 * delete actions (when a segment is given), one group per user, and a loading group at the end
 * while more users exist. Groups have no children. The screen builds a new adapter per page.
 */
public class SegmentDetailsListAdapter extends BaseExpandableListAdapter {
    /**
     * These values are also the group types, so they must stay between 0 and getGroupTypeCount() -
     * 1.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_USER = 1;
    public static final int VIEW_TYPE_LOADING = 2;

    private Context context;
    private UserSegmentModel segment;
    /**
     * Kept by reference: the screen prepends it to the next page and clears it before a reload.
     */
    private List<UserSemiAnonymousSummaryModel> users;
    /**
     * Built only in the constructor, so later changes to users do not change the groups. Example:
     * a segment, two users and hasMore give header, user, user, loading, which is four groups.
     */
    private List<LineItem> lineItems;
    private SegmentDetailsListener listener;
    /**
     * Read once from the last viewed book and used only to tint the loading spinner.
     */
    private int bookColor;

    public SegmentDetailsListAdapter(Context context, UserSegmentModel segment, List<UserSemiAnonymousSummaryModel> users, boolean hasMore) {
        this.context = context;
        this.segment = segment;
        this.users = users;
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        lineItems = new ArrayList<>();
        // The header is added only when there is a segment, which lets getGroupView read segment
        // without a null check.
        if (segment != null) {
            lineItems.add(new LineItem(VIEW_TYPE_HEADER, null));
        }
        for (UserSemiAnonymousSummaryModel user : users) {
            lineItems.add(new LineItem(VIEW_TYPE_USER, user));
        }
        if (hasMore) {
            lineItems.add(new LineItem(VIEW_TYPE_LOADING, null));
        }
    }

    public List<UserSemiAnonymousSummaryModel> getUserList() {
        return users;
    }

    public void setListener(SegmentDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return lineItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public LineItem getGroup(int groupPosition) {
        return lineItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds says so, so the list cannot follow a group across a
        // change of contents.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // Matches the three VIEW_TYPE constants, so a new row type needs this count raised.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return lineItems.get(groupPosition).viewType;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LineItem item = getGroup(groupPosition);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView;

        if (VIEW_TYPE_HEADER == item.viewType) {
            if (view == null) {
                view = inflater.inflate(R.layout.segment_details_header_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(segment.getTitle());
            // The listeners are set again on each bind, so a recycled header always calls back
            // with this adapter's segment.
            view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap does nothing.
                    if (listener != null) {
                        listener.onEditSegment(segment);
                    }
                }
            });
            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteSegment(segment);
                    }
                }
            });
        } else if (VIEW_TYPE_USER == item.viewType) {
            // A recycled view of this type already has the user layout, so only the name is reset.
            if (view == null) {
                view = inflater.inflate(R.layout.simple_centered_list_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.name)).setText(item.user.getDisplayName());
        } else {
            // Any type other than header and user lands here and shows the loading row, and its
            // spinner tint is reapplied on every bind.
            if (view == null) {
                view = inflater.inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            }
            ((ProgressBar) view.findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
        return view;
    }

    /**
     * Not called: no group has children.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Returns a bare View so the method never returns null.
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * One group: the header, a user or the loading row. user is null except on user groups.
     */
    public static class LineItem {
        public int viewType;
        UserSemiAnonymousSummaryModel user;

        LineItem(int viewType, UserSemiAnonymousSummaryModel user) {
            this.viewType = viewType;
            this.user = user;
        }
    }

    /**
     * Edit and delete receive the segment this adapter was built with.
     */
    public interface SegmentDetailsListener {
        void onEditSegment(UserSegmentModel model);

        void onDeleteSegment(UserSegmentModel model);

        void onGroupClicked(int groupPosition);
    }
}
