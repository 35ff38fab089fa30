/*
 * Shows a list of users by name and lets the caller swap that list with setUsers. The filter hands
 * back the current list and asks the view to redraw. The rows and the text of a chosen suggestion
 * both come from getUserName, so they follow the same naming rule.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.model.session.UserModel;

import java.util.List;

/**
 * Suggestions of the survey results user filter. The server already filters the users by the
 * typed text, so the filter here keeps every user it was given; setUsers replaces them and the
 * caller notifies.
 */
public class RecipientListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<UserModel> users;

    public RecipientListAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the users' own ids, not their positions.
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row already has this layout, so only its text is reset.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.simple_centered_list_item, parent, false);
        }
        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(getUserName(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. It keeps no state of its own and reads users when it
        // runs.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = users;
                results.count = users.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering. The view reloads from users, not from
                // results.
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return getUserName((UserModel) resultValue);
            }
        };
    }

    /**
     * First and last name, or survey_user_no_name with the id when there is no first name.
     */
    private String getUserName(UserModel user) {
        // Example: first name "Ann" with an empty last name gives "Ann". An empty first name gives
        // the survey_user_no_name text with the id, whatever the last name is.
        if (TextUtils.isEmpty(user.getFirstName())) {
            return context.getString(R.string.survey_user_no_name, Integer.toString(user.getId()));
        }
        if (TextUtils.isEmpty(user.getLastName())) {
            return user.getFirstName();
        }
        return user.getFirstName() + " " + user.getLastName();
    }
}
