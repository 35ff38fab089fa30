/*
 * Single-field input dialog. newInstance stores title, starting value, description, type and book
 * id as arguments, and onCreateDialog builds a MaterialDialog from them. The type picks the
 * keyboard, the book id gives the colour for the buttons and the field, and the description shows
 * only when non-empty. OK passes the entered text to the listener if one is set; cancel passes
 * nothing.
 */
package com.solvoto.devel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;

/**
 * Edits one text value: a short line, a multi-line text or a number, by dialog type. The entered
 * text, which may be empty, goes to the listener when the user presses OK.
 */
public class TextInputDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = TextInputDialogFragment.class.getName();

    /**
     * Read in onCreateDialog; any other number, 0 included, gets the short-text keyboard.
     */
    public static final int DIALOG_TYPE_SHORT_TEXT = 1;
    public static final int DIALOG_TYPE_LONG_TEXT = 2;
    public static final int DIALOG_TYPE_NUMBER = 3;

    public interface TextInputListener {
        void onTextInputSubmit(String value);
    }

    private TextInputListener listener;

    /**
     * A null value opens an empty field; a null or empty description shows no text above it. The
     * book's colour tints the buttons and the field.
     */
    public static TextInputDialogFragment newInstance(String title, String value, String description, int dialogType, int bookId) {
        TextInputDialogFragment fragment = new TextInputDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("value", value);
        args.putString("description", description);
        args.putInt("dialogType", dialogType);
        args.putInt("bookId", bookId);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String description = getArguments().getString("description");
        int dialogType = getArguments().getInt("dialogType");
        // Looked up through ColorHelper for this book id each time the dialog is built, and used
        // for the field and the OK button.
        int bookColor = ColorHelper.getColor(getContext(), getArguments().getInt("bookId"), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (DIALOG_TYPE_LONG_TEXT == dialogType) {
            // For example, type 2 gives TYPE_CLASS_TEXT with CAP_SENTENCES and MULTI_LINE.
            inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (DIALOG_TYPE_NUMBER == dialogType) {
            // Replaces the text flags instead of adding to them, so a number field has no sentence
            // capitalisation.
            inputType = InputType.TYPE_CLASS_NUMBER;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getArguments().getString("title"))
                .inputType(inputType)
                .widgetColor(bookColor)
                .positiveText(R.string.button_ok)
                .positiveColor(bookColor)
                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55));

        if (!TextUtils.isEmpty(description)) {
            builder.content(description);
        }

        return builder
                .input(null, getArguments().getString("value"), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (listener != null) {
                            listener.onTextInputSubmit(input.toString());
                        }
                    }
                })
                .build();
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }
}
