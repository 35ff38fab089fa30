/*
 * Multi-select dialog over a profile field's options. newInstance stores name, options, current
 * value and book id as arguments, and onCreateDialog parses the value into ids for the adapter,
 * which holds the ticks. OK passes the adapter's selected fields to the listener if one is set,
 * and cancel passes nothing. getSelectedIds and getReadableSelection read the same adapter, so
 * they work only after onCreateDialog has created it.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.adapter.MultiSelectRecyclerAdapter;
import com.solvoto.devel.model.site.UserSiteProfileFieldModel;
import com.solvoto.devel.model.user.UserProfileSimpleField;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick any number of a profile field's options. OK hands the ticked options to the
 * listener; getSelectedIds and getReadableSelection then give them as "4,7" and "Red, Blue".
 */
public class MultiChoiceListDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = MultiChoiceListDialogFragment.class.getName();

    public interface SelectionListener {
        void onSelection(List<UserProfileSimpleField> fields);
    }

    private SelectionListener listener;

    private MultiSelectRecyclerAdapter adapter;

    /**
     * The field's name, options and current value (comma-separated option ids) go into the
     * arguments, so a recreated dialog shows the same choices.
     */
    public static MultiChoiceListDialogFragment newInstance(UserSiteProfileFieldModel model, int bookId) {
        MultiChoiceListDialogFragment fragment = new MultiChoiceListDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", model.getName());
        // Copied into an ArrayList because the Bundle stores Parcelable lists only in that type.
        args.putParcelableArrayList("options", new ArrayList<>(model.getOptions()));
        args.putString("value", model.getValue());
        args.putInt("bookId", bookId);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<UserProfileSimpleField> options = getArguments().getParcelableArrayList("options");
        String value = getArguments().getString("value");
        int bookId = getArguments().getInt("bookId");

        List<Integer> selectedIds = new ArrayList<>();
        // A null or empty value means nothing is ticked. Otherwise each comma part is trimmed and
        // parsed, so "4, 7" gives ids 4 and 7, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(value)) {
            for (String id : value.split(",")) {
                selectedIds.add(Integer.parseInt(id.trim()));
            }
        }

        // Kept in a field because the OK callback and both getters read its selection.
        adapter = new MultiSelectRecyclerAdapter(getContext(), bookId, options, selectedIds);

        return new MaterialDialog.Builder(getActivity())
                .title(getArguments().getString("title"))
                .adapter(adapter, new LinearLayoutManager(getContext()))
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With no listener set, OK reports nothing.
                        if (listener != null) {
                            listener.onSelection(adapter.getSelectedFields());
                        }
                    }
                })
                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .build();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The ticked option ids in list order, comma-separated with no spaces, e.g. "4,7".
     */
    public String getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (UserProfileSimpleField field : adapter.getSelectedFields()) {
            ids.add(String.valueOf(field.getId()));
        }
        // No ticked options give an empty string.
        return TextUtils.join(",", ids);
    }

    /**
     * The ticked options' values, separated by ", ".
     */
    public String getReadableSelection() {
        List<String> values = new ArrayList<>();
        for (UserProfileSimpleField field : adapter.getSelectedFields()) {
            values.add(field.getValue());
        }
        // For example, options "Red" and "Blue" give "Red, Blue"; no ticks give an empty string.
        return TextUtils.join(", ", values);
    }
}
