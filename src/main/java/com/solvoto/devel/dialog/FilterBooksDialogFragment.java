/*
 * Lists the shelves of the current site sorted by name and returns the tapped one to the target
 * fragment. When there are at least two shelves, a synthetic entry with ALL_SHELF_ID and a
 * localized "all" title is put first. A row tap sends the shelf model in a "shelf" extra with
 * RESULT_OK through the target fragment's onActivityResult and closes the dialog. The dialog has
 * no buttons.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.adapter.ShelfAdapter;
import com.solvoto.devel.dataManagers.library.LightweightShelvesDataManager;
import com.solvoto.devel.model.comparator.ShelfNameComparator;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.util.Collections;
import java.util.List;

public class FilterBooksDialogFragment extends DialogFragment {

    /**
     * Sentinel id of the synthetic all entry, letting the receiver tell it apart from a real
     * shelf.
     */
    public static final int ALL_SHELF_ID = -666;

    private ShelfAdapter adapter;
    @BindView(R.id.list)
    ListView listView;

    public static final String DIALOG_TAG = FilterBooksDialogFragment.class.getName();

    public static FilterBooksDialogFragment newInstance() {

        return new FilterBooksDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_list_view, null);
        ButterKnife.bind(this, contentView);

        List<LibraryShelfSummaryModel> shelves = new LightweightShelvesDataManager(getActivity())
                .getShelves(KnowledgeApp.getInstance().getSiteId());

        // Sorting happens before the all entry is inserted, so that entry stays at index 0 instead
        // of being placed by name.
        Collections.sort(shelves, new ShelfNameComparator());

        // With zero or one shelf no all entry is added; three shelves give four rows.
        if (shelves.size() > 1) {
            LibraryShelfSummaryModel allShelf = new LibraryShelfSummaryModel();
            allShelf.setId(ALL_SHELF_ID);
            allShelf.setTitle(getString(R.string.your_library_filter_all_value));

            shelves.add(0, allShelf);
        }
        adapter = new ShelfAdapter(getActivity(), shelves);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LibraryShelfSummaryModel shelf = adapter.getItem(position);

                LogUtils.d(DIALOG_TAG, shelf.getTitle() + " was selected");

                Intent data = new Intent();
                data.putExtra("shelf", shelf);

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                // dismissAllowingStateLoss closes the dialog even after the fragment state has
                // been saved, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        return new MaterialDialog.Builder(getActivity())
                .customView(contentView, false).autoDismiss(false).build();
    }
}
