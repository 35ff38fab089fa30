/*
 * Builds a flat list of LineItem entries once in the constructor and serves it through the
 * expandable-list overrides: a header entry first when the query is non-null, then one entry per
 * criterion in the query's order. getGroupType hands back each entry's viewType, so the list
 * recycles header and criterion views apart. getGroupView fills the views from the query and
 * entries, and header taps go to whatever SegmentDetailsListener is set at tap time. The entries
 * never change after construction, so a different query needs a new adapter.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.model.segment.UserQueryCriterionModel;
import com.solvoto.devel.model.segment.UserQueryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved query's details as list groups: a header with the query's title and its rename and
 * delete actions, then one group per criterion showing its category and an example sentence.
 * Groups have no children. A null query gives an empty list.
 */
public class SegmentQueryDetailsListAdapter extends BaseExpandableListAdapter {
    /**
     * These double as the values getGroupType returns, so they must stay within 0 to
     * getGroupTypeCount() - 1.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_CRITERION = 1;

    private Context context;
    /**
     * Read for the header title and passed to the listener callbacks; when null, lineItems stays
     * empty, so no view ever reads it.
     */
    private UserQueryModel query;
    private List<LineItem> lineItems;
    /**
     * Optional; until it is set, header taps do nothing.
     */
    private SegmentDetailsListener listener;

    public SegmentQueryDetailsListAdapter(Context context, UserQueryModel query) {
        this.context = context;
        this.query = query;

        // Example: a query with three criteria gives four entries, the header at position 0 and
        // the criteria at 1 to 3; a query with null criteria gives only the header.
        lineItems = new ArrayList<>();
        if (query != null) {
            lineItems.add(new LineItem(VIEW_TYPE_HEADER, null));
            if (query.getCriteria() != null) {
                for (UserQueryCriterionModel criterion : query.getCriteria()) {
                    lineItems.add(new LineItem(VIEW_TYPE_CRITERION, criterion));
                }
            }
        }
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
        // With no children no group can expand, so getChild and getChildView only return
        // placeholders.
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
        // Ids are plain positions, which is why hasStableIds reports false.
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
        // Must equal the number of distinct viewType values, so that the list keeps a separate
        // pool of recycled views for each.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Because of this, a convertView reaching getGroupView always comes from the same type, so
        // a header view is never reused for a criterion.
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
            ((TextView) view.findViewById(R.id.title)).setText(query.getTitle());
            // The listeners are set on every bind, not only on inflate, and they read the query
            // and listener fields only when tapped, so a listener set after binding still gets the
            // tap.
            view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditQuery(query);
                    }
                }
            });
            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteQuery(query);
                    }
                }
            });
        } else {
            if (view == null) {
                // Hiding the remove control only on inflate is enough, because a recycled
                // criterion view already has it hidden.
                view = inflater.inflate(R.layout.segment_criteria_list_item, parent, false);
                // The remove control belongs to the criteria builder; a saved query is not edited
                // here.
                view.findViewById(R.id.segment_remove).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.segment_category)).setText(item.criterion.getCategory().getTitle());
            ((TextView) view.findViewById(R.id.segment_example)).setText(item.criterion.generateExample());
        }
        return view;
    }

    /**
     * Not called: no group has children.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * One group: the header or a criterion. criterion is null on the header.
     */
    public static class LineItem {
        public int viewType;
        UserQueryCriterionModel criterion;

        LineItem(int viewType, UserQueryCriterionModel criterion) {
            this.viewType = viewType;
            this.criterion = criterion;
        }
    }

    public interface SegmentDetailsListener {
        void onEditQuery(UserQueryModel model);

        void onDeleteQuery(UserQueryModel model);

        void onGroupClicked(int listPosition);
    }
}
