/*
 * Renders one row of a user profile form for a single configured field and reports edits. The
 * constructor reads the last viewed book, derives its colors, loads any stored answer for this
 * field from the per-user book state, inflates a layout chosen by field type, binds views and
 * fills them. Each display path shows the stored answer first, then the config default, then a "no
 * value" string. Edits through a text dialog, date picker, spinner or switch post a FIELD_UPDATED
 * event; getProfileFieldValue and validateField read the current state back from the views.
 */
package com.solvoto.devel.layout;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.adapter.FieldArrayAdapter;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.BookUserStateModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldValue;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.widgets.CustomSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserProfileFieldLayout extends RelativeLayout {
    /**
     * Nullable views may be absent from the inflated layout without failing the bind; each type's
     * code touches only the views it uses and assumes its layout has them.
     */
    @Nullable @BindView(R.id.user_data_profile_container) LinearLayout containerLayout;
    @BindView(R.id.user_data_field_title) TextView fieldTitleText;
    @Nullable @BindView(R.id.user_data_field_value) TextView fieldValueText;
    @BindView(R.id.separator) View separator;
    @Nullable @BindView(R.id.user_data_field_boolean) SwitchCompat checkBox;
    @Nullable @BindView(R.id.user_data_field_tip_text) TextView fieldTipText;
    @Nullable @BindView(R.id.user_data_field_combo) CustomSpinner spinner;
    @Nullable @BindView(R.id.down_arrow) ImageView spinnerArrow;
    @BindView(R.id.optional_text) TextView optionalText;


    private AppCompatActivity context;
    private UserProfileFieldConfigModel fieldConfigModel;
    /**
     * Stored answer for this field in the current book, or null when none exists; read only while
     * buildLayout fills the views.
     */
    private UserProfileFieldValue profileFieldValue;
    private int bookId;
    private int bookColor;
    private int lightColor;
    /**
     * Kept so unbind can release the bound views when the row is discarded.
     */
    private Unbinder unbinder;

    public UserProfileFieldLayout(AppCompatActivity context, UserProfileFieldConfigModel fieldConfigModel) {
        super(context);
        this.context = context;
        this.fieldConfigModel = fieldConfigModel;
        // bookId must be set before getInitialProfileFieldValue, which queries the stored state
        // with it.
        bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        lightColor = ColorHelper.applyLightTint(context, bookId);
        profileFieldValue = getInitialProfileFieldValue();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // BOOLEAN and COMBO get their own layouts; every other type, including text, text area,
        // integer and date, shares the generic item layout.
        switch (fieldConfigModel.getType()) {
            case BOOLEAN:
                view = inflater.inflate(R.layout.user_data_field_boolean_item, this, true);
                break;
            case COMBO:
                view = inflater.inflate(R.layout.user_data_field_combo_item, this, true);
                break;
            default:
                view = inflater.inflate(R.layout.user_data_field_item, this, true);
        }

        // buildLayout below needs these bound views, so binding must come first.
        unbinder = ButterKnife.bind(this, view);

        buildLayout();

    }

    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public UserProfileFieldConfigModel getFieldConfigModel() {
        return fieldConfigModel;
    }

    /**
     * A null or empty value shows the placeholder string, which getFieldValue later maps back to
     * an empty string.
     */
    public void setFieldValueText(String value) {
        if (!TextUtils.isEmpty(value)) {
            fieldValueText.setText(value);
        } else {
            fieldValueText.setText(context.getString(R.string.profile_no_value));
        }
    }

    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }

    /**
     * Convert profile answer to UserProfileFieldValue
     * @return UserProfileFieldValue
     */
    public UserProfileFieldValue getProfileFieldValue() {
        // Builds a fresh value carrying only the field id and the answer read from the views, not
        // the stored answer loaded at construction.
        UserProfileFieldValue fieldValue = new UserProfileFieldValue();
        fieldValue.setFieldId(fieldConfigModel.getId());

        switch (fieldConfigModel.getType()) {
            case TEXT_FIELD:
                fieldValue.setValue(getFieldValue());
                break;
            case TEXT_AREA:
                fieldValue.setValue(getFieldValue());
                break;
            case COMBO:
                // Stores the spinner position, where 0 is the blank entry prepended in
                // setComboAnswer; setComboAnswer restores this same number with setSelection.
                fieldValue.setValue(spinner.getSelectedItemPosition());
                break;
            case DATE:
                // Parses the shown text in the same pattern the date display and picker write, so
                // the stored millis hold only what that pattern carries, not the original time of
                // day.
                Calendar calendar = DateUtils.getCalendar(getFieldValue(), "MMM d, yyyy");
                if (calendar != null) {
                    fieldValue.setValue(calendar.getTimeInMillis());
                } else {
                    fieldValue.setValue("");
                }
                break;
            case INTEGER:
                // A typed integer stays a string; an empty field is stored as the number 0
                // instead.
                if (!TextUtils.isEmpty(getFieldValue())) {
                    fieldValue.setValue(getFieldValue());
                } else {
                    fieldValue.setValue(0);
                }
                break;
            case BOOLEAN:
                fieldValue.setValue(checkBox.isChecked());
                break;

        }
        return  fieldValue;
    }

    private void buildLayout() {
        // Types not listed here leave the row with its inflated defaults and no click handling.
        switch (fieldConfigModel.getType()) {
            case TEXT_FIELD:
                setFieldAnswer();
                break;
            case TEXT_AREA:
                setFieldAnswer();
                break;
            case COMBO:
                setComboAnswer();
                break;
            case DATE:
                setDateAnswer();
                break;
            case INTEGER:
                setFieldAnswer();
                break;
            case BOOLEAN:
                setBooleanAnswer();
                break;

        }
    }

    /**
     * Gets field answer from DB for current book
     * @return UserProfileFieldValue value of the answer
     */
    private UserProfileFieldValue getInitialProfileFieldValue() {
        // Returns the first stored value whose field id matches this config; null when there is no
        // state, no data or no match.
        PerUserBookInformationDataManager dataManager = new PerUserBookInformationDataManager(context);
        BookUserStateResponseHashModel hashModel = dataManager.selectPerUserBookState(bookId);
        if (hashModel != null && hashModel.getData() != null) {
            BookUserStateModel userStateModel = hashModel.getData();
            if (userStateModel != null) {
                for (UserProfileFieldValue value : userStateModel.getProfileFields()) {
                    if (value.getFieldId() == fieldConfigModel.getId()) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Change SwitchCompat color based on book color
     * @param checkBox check box
     * @param checked boolean checked
     */
    private void updateSwitchCompat(SwitchCompat checkBox, boolean checked) {
        // Checked uses the book-derived colors, unchecked uses fixed gray resources; SRC_IN
        // recolors each drawable while keeping its shape.
        if (checked) {
            checkBox.getTrackDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);
            checkBox.getThumbDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        } else {
            checkBox.getTrackDrawable().setColorFilter(ContextCompat.getColor(context, R.color.color_medium_gray), PorterDuff.Mode.SRC_IN);
            checkBox.getThumbDrawable().setColorFilter(ContextCompat.getColor(context, R.color.switch_disable_color), PorterDuff.Mode.SRC_IN);
        }
    }

    private void setBooleanAnswer() {
        if(!TextUtils.isEmpty(fieldConfigModel.getName())) {
            fieldTitleText.setText(fieldConfigModel.getName());
        } else {
            fieldTitleText.setVisibility(View.GONE);
        }
        if (!fieldConfigModel.isRequired()) {
            optionalText.setVisibility(View.VISIBLE);
        } else {
            optionalText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fieldConfigModel.getDescription())) {
            fieldTipText.setText(fieldConfigModel.getDescription());
        } else {
            fieldTipText.setVisibility(View.GONE);
        }
        if (profileFieldValue != null && profileFieldValue.getValue() != null) {
            // The value goes through toString and parseBoolean, so anything other than "true",
            // ignoring case, reads as unchecked.
            boolean answer = Boolean.parseBoolean(profileFieldValue.getValue().toString());
            // The initial state is set before the listener is attached below, so filling the row
            // posts no update event.
            checkBox.setChecked(answer);
            updateSwitchCompat(checkBox, answer);
        } else if (!TextUtils.isEmpty(fieldConfigModel.getDefaultValue())) {
            boolean answer = Boolean.parseBoolean(fieldConfigModel.getDefaultValue());
            checkBox.setChecked(answer);
            updateSwitchCompat(checkBox, answer);
        } else {
            checkBox.setChecked(false);
            updateSwitchCompat(checkBox, false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The event carries no value; the new state lives only in the switch, where
                // getProfileFieldValue reads it.
                sendUpdateEvent(null);
                updateSwitchCompat(checkBox, isChecked);
            }
        });
    }

    /**
     * Set int, string, text_area input
     */
    private void setFieldAnswer() {
        if (!TextUtils.isEmpty(fieldConfigModel.getName())) {
            fieldTitleText.setText(fieldConfigModel.getName());
        } else {
            fieldTitleText.setVisibility(View.GONE);
        }
        if (!fieldConfigModel.isRequired()) {
            optionalText.setVisibility(View.VISIBLE);
        } else {
            optionalText.setVisibility(View.GONE);
        }
        // The tip replaces the value line only when there is a description and no stored answer;
        // the value text is still set below, possibly to the default, but stays hidden.
        if (!TextUtils.isEmpty(fieldConfigModel.getDescription()) && (profileFieldValue == null || profileFieldValue.getValue() == null)) {
            fieldTipText.setText(fieldConfigModel.getDescription());
            fieldTipText.setVisibility(View.VISIBLE);
            fieldValueText.setVisibility(View.GONE);
        } else {
            fieldTipText.setVisibility(View.GONE);
            fieldValueText.setVisibility(View.VISIBLE);
        }

        // A stored answer wins; a stored empty string falls through to the default, then the
        // placeholder. For example, stored "" with default "5" shows "5".
        if (profileFieldValue != null && profileFieldValue.getValue() != null) {
            String answer =  profileFieldValue.getValue().toString();
            if (TextUtils.isEmpty(answer)) {
                if (!TextUtils.isEmpty(fieldConfigModel.getDefaultValue())) {
                    fieldValueText.setText(fieldConfigModel.getDefaultValue());
                } else {
                    fieldValueText.setText(context.getString(R.string.profile_no_value));
                }
            } else {
                fieldValueText.setText(answer);
            }
        } else if (!TextUtils.isEmpty(fieldConfigModel.getDefaultValue())) {
            String answer = fieldConfigModel.getDefaultValue();
            fieldValueText.setText(answer);
        } else {
            fieldValueText.setText(context.getString(R.string.profile_no_value));
        }

        containerLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // which dialog to show
                        int dialogType = 0;
                        if (UserProfileConfigInputTypeEnum.TEXT_FIELD == fieldConfigModel.getType()) {
                            dialogType = TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT;
                        } else if (UserProfileConfigInputTypeEnum.TEXT_AREA == fieldConfigModel.getType()) {
                            dialogType = TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT;
                        } else if (UserProfileConfigInputTypeEnum.INTEGER == fieldConfigModel.getType()) {
                            dialogType = TextInputDialogFragment.DIALOG_TYPE_NUMBER;
                        }
                        // The dialog is prefilled through getFieldValue, so the placeholder
                        // appears as an empty input rather than its text.
                        TextInputDialogFragment dialogFragment = TextInputDialogFragment.newInstance(
                                getFieldTitle(),
                                getFieldValue(),
                                fieldConfigModel.getDescription(),
                                dialogType,
                                bookId);

                        dialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                            @Override
                            public void onTextInputSubmit(String textInput) {
                                // The value takes the tip's place; its text is set by the
                                // FIELD_UPDATED handler.
                                fieldValueText.setVisibility(View.VISIBLE);
                                fieldTipText.setVisibility(View.GONE);
                                // Unlike the switch and spinner, this event carries the submitted
                                // text itself.
                                sendUpdateEvent(textInput);
                            }
                        });

                        dialogFragment.show(context.getSupportFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
                    }
                }
        );
    }

    /**
     * Set Date picker
     */
    private void setDateAnswer() {
        // The tip text is set even when the description is empty; the check below decides whether
        // it shows.
        fieldTipText.setText(fieldConfigModel.getDescription());
        if (!TextUtils.isEmpty(fieldConfigModel.getName())) {
            fieldTitleText.setText(fieldConfigModel.getName());
        } else {
            fieldTitleText.setVisibility(View.GONE);
        }
        if (!fieldConfigModel.isRequired()) {
            optionalText.setVisibility(View.VISIBLE);
        } else {
            optionalText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fieldConfigModel.getDescription()) && (profileFieldValue == null || profileFieldValue.getValue() == null)) {
            fieldTipText.setVisibility(View.VISIBLE);
            fieldValueText.setVisibility(View.GONE);
        } else {
            fieldTipText.setVisibility(View.GONE);
            fieldValueText.setVisibility(View.VISIBLE);
        }
        // Shared with the picker listener across clicks; with no stored or default value it stays
        // at the current time, so the picker opens on today.
        final Calendar calendar = Calendar.getInstance();
        if (profileFieldValue != null && profileFieldValue.getValue() != null) {
            // Assumes the stored value is a Double; for example 1.5E12 becomes the long
            // 1500000000000 millis. Any other type throws ClassCastException.
            Double answer = (Double) profileFieldValue.getValue();
            long currentTimeInMillis = answer.longValue();
            fieldValueText.setText(DateUtils.getDate(currentTimeInMillis, "MMM d, yyyy"));
            calendar.setTimeInMillis(currentTimeInMillis);
        } else if (!TextUtils.isEmpty(fieldConfigModel.getDefaultValue())) {
            // The default is read as a millis string; a non-numeric default throws
            // NumberFormatException.
            long currentTimeInMillis = Long.parseLong(fieldConfigModel.getDefaultValue());
            fieldValueText.setText(DateUtils.getDate(currentTimeInMillis, "MMM d, yyyy"));
            calendar.setTimeInMillis(currentTimeInMillis);
        } else {
            fieldValueText.setText(context.getString(R.string.profile_no_value));
        }

        containerLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth,
                                                  int selectedDay) {
                                // Only year, month and day change, so the time of day already in
                                // the calendar is kept.
                                calendar.set(Calendar.YEAR, selectedYear);
                                calendar.set(Calendar.MONTH, selectedMonth);
                                calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                                String readableDate = DateUtils.getDate(calendar.getTimeInMillis(), "MMM d, yyyy");
                                fieldValueText.setText(readableDate);
                                fieldValueText.setVisibility(View.VISIBLE);
                                fieldTipText.setVisibility(View.GONE);
                                // The event carries the formatted date text, not millis;
                                // getProfileFieldValue parses that text back later.
                                sendUpdateEvent(readableDate);

                                //Switch focus from date textview to next field
                                fieldValueText.clearFocus();
                                fieldTitleText.requestFocus();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        //Switch focus from date textview to next field after dialog window closed
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog){
                                // Runs after any close, including cancel, so focus leaves the date
                                // text even when no date was chosen.
                                fieldValueText.clearFocus();
                                fieldTitleText.requestFocus();
                            }
                        });

                        dialog.show();
                    }
                }
        );
    }

    /**
     * Set spinner
     */
    private void setComboAnswer() {
        // Lets the title accept focus when requested, giving focus a place to land outside the
        // spinner.
        fieldTitleText.setFocusable(true);
        fieldTitleText.setFocusableInTouchMode(true);
        fieldTipText.setText(fieldConfigModel.getDescription());
        if(!TextUtils.isEmpty(fieldConfigModel.getName())) {
            fieldTitleText.setText(fieldConfigModel.getName());
        } else {
            fieldTitleText.setVisibility(View.GONE);
        }
        if (!fieldConfigModel.isRequired()) {
            optionalText.setVisibility(View.VISIBLE);
        } else {
            optionalText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fieldConfigModel.getDescription()) && (profileFieldValue == null || profileFieldValue.getValue() == null)) {
            fieldTipText.setVisibility(View.VISIBLE);
        } else {
            fieldTipText.setVisibility(View.GONE);
        }
        // The arrow's background is tinted with the book's light color.
        spinnerArrow.getBackground().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

        // A blank entry at index 0 stands for "no selection", shifting real options by one. For
        // example, options [A, B] become [blank, A, B], so choosing B gives position 2;
        // validateField treats position 0 as unanswered.
        UserProfileSimpleField emptyField = new UserProfileSimpleField();
        List<UserProfileSimpleField> newOptions = new ArrayList<>();
        newOptions.add(emptyField);
        for (UserProfileSimpleField option : fieldConfigModel.getOptions()) {
            newOptions.add(option);
        }

        FieldArrayAdapter adapter = new FieldArrayAdapter(getContext(), newOptions);
        spinner.setAdapter(adapter);
        if (profileFieldValue != null && profileFieldValue.getValue() != null) {
            // The stored value is the position written by getProfileFieldValue, read as a Double,
            // so 2.0 selects position 2.
            Double value = (Double) profileFieldValue.getValue();
            spinner.setSelection(value.intValue());
        } else if (!TextUtils.isEmpty(fieldConfigModel.getDefaultValue())) {
            // The default names an option id; the item found by the adapter supplies that id,
            // which is then used directly as the spinner position.
            UserProfileSimpleField answer = adapter.getItemById(Integer.parseInt(fieldConfigModel.getDefaultValue()));
            spinner.setSelection(answer.getId());
        }

        containerLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the soft keyboard before performClick opens the spinner's
                        // dropdown.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(spinner.getWindowToken(), 0);
                        spinner.performClick();
                    }
                }
        );

        spinner.setListener(new CustomSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // No value is sent; the new selection is read from the spinner by
                // getProfileFieldValue.
                sendUpdateEvent(null);
                spinner.clearFocus();
            }

            @Override
            public void onDismissed() {
                spinner.clearFocus();
            }
        });
    }

    private String getFieldTitle() {
        // For optional fields the optional label is appended after a space; an empty name yields
        // the label alone.
        String title = fieldConfigModel.getName();
        if (!fieldConfigModel.isRequired()) {
            String optional = context.getString(R.string.profile_field_optional);
            title = TextUtils.isEmpty(title) ? optional : title.concat(" ").concat(optional);
        }
        return title;
    }

    private String getFieldValue() {
        String value = fieldValueText.getText().toString();
        // Maps the placeholder back to an empty string, so a real answer that equals the
        // placeholder text also reads as empty.
        if (value.equals(context.getString(R.string.profile_no_value))) {
            value = "";
        }
        return value;
    }

    /**
     * Check if student answered the question
     * @return boolean
     */
    public boolean validateField() {
        // Checks only whether an answer is present, not isRequired; BOOLEAN always passes, and
        // COMBO passes once a non-blank entry is chosen.
        boolean validate = false;
        switch (fieldConfigModel.getType()) {
            case TEXT_FIELD:
                if (!TextUtils.isEmpty(getFieldValue())) {
                    validate = true;
                }
                break;
            case TEXT_AREA:
                if (!TextUtils.isEmpty(getFieldValue())) {
                    validate = true;
                }
                break;
            case COMBO:
                if (spinner.getSelectedItemPosition() != 0) {
                    validate = true;
                }
                break;
            case DATE:
                if (!TextUtils.isEmpty(getFieldValue())) {
                    validate = true;
                }
                break;
            case INTEGER:
                if (!TextUtils.isEmpty(getFieldValue())) {
                    validate = true;
                }
                break;
            case BOOLEAN:
                validate = true;
                break;

        }
        return validate;
    }

    private void sendUpdateEvent(String value) {
        // Packs the field id, its type as a Parcelable and the value, which is null for switch and
        // spinner changes, then posts them on the default EventBus.
        Bundle bundle = new Bundle();
        bundle.putInt("fieldConfigId", fieldConfigModel.getId());
        bundle.putParcelable("fieldType", fieldConfigModel.getType());
        bundle.putString("fieldValue", value);

        EventBusAction action = new EventBusAction();
        action.setType(EventBusActionType.FIELD_UPDATED);
        action.setBundle(bundle);

        EventBus.getDefault().post(action);
    }
}
