/*
 * Collects a query name and a segment name in a custom MaterialDialog and returns them to the
 * target fragment. onCreate fetches the last viewed book's color. onCreateDialog inflates the
 * layout, binds both text fields, tints their backgrounds with that color and builds the dialog.
 * OK sends a new Intent with queryName and segmentName extras, and Skip sends an empty Intent.
 * Both report RESULT_OK to the target fragment's onActivityResult and then dismiss.
 */
package com.solvoto.devel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

public class CreateQueryAndSegmentDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = CreateQueryAndSegmentDialogFragment.class.getName();

    @BindView(R.id.query_name)
    TextInputEditText queryNameText;

    @BindView(R.id.segment_name)
    TextInputEditText segmentNameText;

    public CreateQueryAndSegmentDialogFragment() {
    }

    public static CreateQueryAndSegmentDialogFragment newInstance() {
        return new CreateQueryAndSegmentDialogFragment();
    }

    /**
     * Set in onCreate, which runs before onCreateDialog, so the color is ready when the fields are
     * tinted.
     */
    private int bookColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookColor = ColorHelper
                .getColor(getContext(), KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK)
                .getBackgroundColor();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.create_query_and_segment_layout, null);

        ButterKnife.bind(this, view);

        // SRC_IN replaces the background's colors with bookColor while keeping its alpha shape.
        queryNameText.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        segmentNameText.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.queries_criteria_create_query_and_segment)
                .customView(view, false)
                .autoDismiss(false)
                .negativeText(R.string.button_skip)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent data = new Intent();
                        // The texts are passed as typed, with no trimming or non-empty check, so
                        // either name can be an empty string.
                        data.putExtra("queryName", queryNameText.getText().toString());
                        data.putExtra("segmentName", segmentNameText.getText().toString());

                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, data);

                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Skip also reports RESULT_OK. The target can tell it apart from OK only
                        // by the absent queryName and segmentName extras.
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, new Intent());

                        dialog.dismiss();

                    }
                })
                .build();
    }
}
