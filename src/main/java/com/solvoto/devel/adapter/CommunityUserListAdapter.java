package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.model.community.CommunityUserModel;

import java.util.List;

/**
 * Mention suggestions under the message field: one row per user with name and username. The
 * server already filters the users by what was typed after the '@', so the filter passes every
 * user through.
 */
public class CommunityUserListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<CommunityUserModel> users;
    private Filter filter;

    public CommunityUserListAdapter(Context context, List<CommunityUserModel> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Replaces the suggestions. The caller notifies.
     */
    public void setUsers(List<CommunityUserModel> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public CommunityUserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.simple_centered_list_item, parent, false);
        }
        CommunityUserModel user = getItem(position);
        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(context.getString(R.string.community_mention_user, user.getFirstName() + " " + user.getLastName(), user.getUsername()));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on a worker thread and changes nothing: the list stays as the server
                    // sent it.
                    FilterResults results = new FilterResults();
                    results.count = users.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((CommunityUserModel) resultValue).getUsername();
                }
            };
        }
        return filter;
    }
}
