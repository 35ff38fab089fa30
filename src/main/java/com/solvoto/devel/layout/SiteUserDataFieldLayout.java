/*
 * Builds one editable row for a site user-profile field and keeps its views, its in-memory model
 * and its listeners in step. The constructor picks a layout by the model's type id and binds views
 * with ButterKnife. buildLayout then hands off to a per-type setup method, which fills the title,
 * optional marker, tip and current value and installs a click handler on the container. Each
 * handler opens a picker or dialog. On a result it updates the shown text, writes the new value
 * into the model and posts a SITE_FIELD_UPDATED event through sendUpdateEvent. getFieldValueText
 * reads the current value back per type, and unbind releases the bound views, after which those
 * fields are null.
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.adapter.FieldArrayAdapter;
import com.solvoto.devel.dialog.MultiChoiceListDialogFragment;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.site.UserSiteProfileFieldModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.widgets.CustomSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Inflates its row layout straight into itself with attachToRoot set, so the row's views are
 * children of this LinearLayout.
 */
public class SiteUserDataFieldLayout extends LinearLayout {
    /**
     * Field definition plus current value; the click handlers mutate it in place, so anyone
     * holding the instance from getModel sees the edits.
     */
    private UserSiteProfileFieldModel model;
    /**
     * Full site color, used to tint the combo arrows; siteLightColor tints the icon when the field
     * has a value.
     */
    private int siteColor;
    private int siteLightColor;
    /**
     * Kept as AppCompatActivity because the dialogs are shown through its support fragment
     * manager.
     */
    private AppCompatActivity context;

    /**
     * When true, the icon tint is refreshed at build time and after every update.
     */
    private boolean showIconState;

    /**
     * Nullable bindings are views that only some of the three row layouts contain; the required
     * ones must exist in every layout or binding fails.
     */
    @Nullable
    @BindView(R.id.user_data_profile_container)
    LinearLayout containerLayout;
    @BindView(R.id.icon)
    ImageView iconImage;
    @BindView(R.id.user_data_field_title)
    TextView fieldTitleText;
    @BindView(R.id.optional_text)
    TextView optionalText;
    @Nullable @BindView(R.id.user_data_field_value)
    TextView fieldValueText;
    @Nullable @BindView(R.id.user_data_field_boolean)
    SwitchCompat checkBox;
    @Nullable @BindView(R.id.user_data_field_combo)
    CustomSpinner spinner;
    @Nullable @BindView(R.id.down_arrow)
    ImageView spinnerArrow;
    @Nullable @BindView(R.id.user_data_field_tip_text)
    TextView fieldTipText;
    @BindView(R.id.separator)
    View separator;
    /**
     * Returned by ButterKnife.bind and released in unbind().
     */
    private Unbinder unbinder;

    /**
     * Empty or null input shows the no-value placeholder and swaps in the tip view; that
     * placeholder text is what the getters later treat as meaning no value.
     */
    public void setFieldValueText(String value) {
        if(!TextUtils.isEmpty(value)) {
            fieldValueText.setText(value);
            fieldTipText.setVisibility(GONE);
            fieldValueText.setVisibility(VISIBLE);
        } else {
            fieldValueText.setText(context.getString(R.string.profile_no_value));
            fieldTipText.setVisibility(VISIBLE);
            fieldValueText.setVisibility(GONE);
        }
    }

    /**
     * Returns the value as a string per type: switch state, selected option id, stored
     * comma-separated ids, epoch millis of the shown date, or the typed text. It returns null when
     * nothing is set or when the type id matches none of these branches.
     */
    public String getFieldValueText() {
        String fieldValue = null;
        if(UserProfileConfigInputTypeEnum.BOOLEAN.getId() == model.getTypeId()){
            fieldValue = String.valueOf(checkBox.isChecked());

        } else if(UserProfileConfigInputTypeEnum.COMBO.getId() == model.getTypeId()){
            // Position 0 is the blank entry added in setupComboField, so position p maps to
            // options[p-1]; for example, position 2 returns the id of the second option.
            if(spinner.getSelectedItemPosition() > 0) {
                UserProfileSimpleField value = model.getOptions().get(spinner.getSelectedItemPosition() - 1);
                fieldValue = String.valueOf(value.getId());
            }
        } else if(UserProfileConfigInputTypeEnum.MULTI_COMBO.getId() == model.getTypeId()) {
            if(!TextUtils.isEmpty(model.getValue())) {
                fieldValue = model.getValue();
            }
        } else if(UserProfileConfigInputTypeEnum.DATE.getId() == model.getTypeId()) {
            // If the text value of the field, isn't the "No value" string value, convert to a Calendar to get millis
            String dateString = fieldValueText.getText().toString();
            if(!dateString.equals(context.getString(R.string.profile_no_value))) {
                // Parses the displayed text with the same pattern used to show it, instead of
                // reading model.getValue(); an unparseable result leaves the value null.
                Calendar cal = DateUtils.getCalendar(dateString, "MMM d, yyyy");
                if(cal != null) {
                    fieldValue = String.valueOf(cal.getTimeInMillis());
                }
            }

        } else if(UserProfileConfigInputTypeEnum.INTEGER.getId() == model.getTypeId()
                || UserProfileConfigInputTypeEnum.TEXT_AREA.getId() == model.getTypeId()
                || UserProfileConfigInputTypeEnum.TEXT_FIELD.getId() == model.getTypeId()) {
            // getFieldValue already turns the placeholder into "", so both the placeholder and
            // empty text end up as null here.
            fieldValue = getFieldValue();
            if(!TextUtils.isEmpty(fieldValue)) {
                // If the value of the field, isn't the "No value" string value, return the value
                if (fieldValue.equals(context.getString(R.string.profile_no_value))) {
                    fieldValue = null;
                }
            } else {
                fieldValue = null;
            }
        }

        return fieldValue;
    }

    public UserSiteProfileFieldModel getModel() {
        return model;
    }

    /**
     * Order matters: the model and colors must be set before buildLayout runs, and binding must
     * happen before it, because every setup method reads the bound views.
     */
    public SiteUserDataFieldLayout(AppCompatActivity context, UserSiteProfileFieldModel model, boolean showIconState) {
        super(context);
        this.model = model;
        this.context = context;
        // Save the site color for later use
        RetrieveColor color = ColorHelper.getColor(context, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE);
        siteColor = color.getBackgroundColor();
        // Light variant of the site color, applied to the icon background in showIconState.
        siteLightColor = ColorHelper.applyLightTint(context, KnowledgeApp.getInstance().getSiteId());

        this.showIconState = showIconState;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linearLayout;

        // Combo and multi-combo have their own layouts with a spinner or an arrow; every other
        // type, date and text included, uses the shared item layout.
        if(UserProfileConfigInputTypeEnum.COMBO.getId() == model.getTypeId()){
            linearLayout = layoutInflater.inflate(R.layout.user_data_field_combo_item, this, true);

        } else if(UserProfileConfigInputTypeEnum.MULTI_COMBO.getId() == model.getTypeId()){
            linearLayout = layoutInflater.inflate(R.layout.user_data_field_multi_combo_item, this, true);

        } else {
            linearLayout = layoutInflater.inflate(R.layout.user_data_field_item, this, true);
        }

        // With attachToRoot set, inflate returns this view itself, so binding searches this row's
        // children.
        unbinder = ButterKnife.bind(this, linearLayout);
        buildLayout();
    }

    /**
     * Type ids not matched here get no setup, so their title, tip and click behavior stay as the
     * layout defines them.
     */
    private void buildLayout() {
        // Set up the views
        if(UserProfileConfigInputTypeEnum.COMBO.getId() == model.getTypeId()){
            setupComboField();

        } else if(UserProfileConfigInputTypeEnum.MULTI_COMBO.getId() == model.getTypeId()){
            setupMultiComboField();

        } else if(UserProfileConfigInputTypeEnum.DATE.getId() == model.getTypeId()) {
            setupDateField();

        } else if(UserProfileConfigInputTypeEnum.INTEGER.getId() == model.getTypeId()) {
            setupField();

        } else if(UserProfileConfigInputTypeEnum.TEXT_AREA.getId() == model.getTypeId()) {
            setupField();

        } else if(UserProfileConfigInputTypeEnum.TEXT_FIELD.getId() == model.getTypeId()) {
            setupField();
        }

        if(showIconState) {
            showIconState();
        }
    }

    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }

    /**
     * The tint follows model.getValue(), not the displayed text. mutate() gives this row's
     * drawable its own state, so the filter does not spread to other views that share the same
     * background resource.
     */
    public void showIconState() {
        if (!TextUtils.isEmpty(model.getValue())) {
            iconImage.getBackground().mutate().setColorFilter(siteLightColor, PorterDuff.Mode.SRC_IN);
        } else {
            iconImage.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
        }
        iconImage.setVisibility(VISIBLE);
    }

    /**
     * Skips when no binder exists; a second call still reaches the binder, which throws because
     * its target is already cleared.
     */
    public void unbind() {
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The tip replaces the value view only when a description exists and no value is stored.
     * Without a description the value view shows even when it is empty.
     */
    private void setupDateField() {
        fieldTipText.setText(model.getDescription());
        if(!TextUtils.isEmpty(model.getName())) {
            fieldTitleText.setText(model.getName());
        } else {
            fieldTitleText.setVisibility(GONE);
        }

        if (!model.isRequired()) {
            optionalText.setVisibility(VISIBLE);
        } else {
            optionalText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(model.getDescription()) && TextUtils.isEmpty(model.getValue())) {
            fieldTipText.setVisibility(VISIBLE);
            fieldValueText.setVisibility(GONE);
        } else {
            fieldTipText.setVisibility(GONE);
            fieldValueText.setVisibility(VISIBLE);
        }

        // Shared by the picker and its callback. It seeds the dialog's start date and keeps the
        // last picked date across openings.
        final Calendar calendar = Calendar.getInstance();

        // If their is value set, don't use the default
        if(!TextUtils.isEmpty(model.getValue())) {
            // Parse the long and set into a Calendar for the dialog
            long dateTime = Long.parseLong(model.getValue());
            // The stored value is epoch milliseconds written as a decimal string.
            fieldValueText.setText(DateUtils.getDate(dateTime, "MMM d, yyyy"));
            calendar.setTimeInMillis(dateTime);
        } else if(!TextUtils.isEmpty(model.getDefaultValue())) {
            // Consider the default a starter value, no need to persist until the user hits save.
            long dateTime = Long.parseLong(model.getDefaultValue());
            // Only preselects the picker's date; fieldValueText is not set in this branch and the
            // model stays empty.
            calendar.setTimeInMillis(dateTime);
        } else {
            // No value or default, show the "No value" text
            fieldValueText.setText(context.getString(R.string.profile_no_value));
        }

        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each click, opened at the calendar's current day, so
                // reopening starts at the last picked date.
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        // The month arrives zero-based from DatePicker, which matches
                        // Calendar.MONTH, so it is stored unchanged.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Set the time to midnight, so it matches that of the day selected
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        String readableDate = DateUtils.getDate(calendar.getTimeInMillis(), "MMM d, yyyy");
                        // The model receives millis, while the event carries the readable date
                        // text.
                        setFieldValueText(readableDate);
                        // Update the field's value in memory
                        model.setValue(String.valueOf(calendar.getTimeInMillis()));
                        sendUpdateEvent(readableDate);
                        // Moves focus to the title so the value view does not keep it; the dismiss
                        // listener repeats this for the cancel path.
                        fieldValueText.clearFocus();
                        fieldTitleText.requestFocus();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fieldValueText.clearFocus();
                        fieldTitleText.requestFocus();
                    }
                });

                dialog.show();
            }
        });
    }

    private void setupComboField() {
        fieldTitleText.setFocusable(true);
        fieldTitleText.setFocusableInTouchMode(true);

        fieldTipText.setText(model.getDescription());
        if(!TextUtils.isEmpty(model.getName())) {
            fieldTitleText.setText(model.getName());
        } else {
            fieldTitleText.setVisibility(GONE);
        }

        if (!model.isRequired()) {
            optionalText.setVisibility(VISIBLE);
        } else {
            optionalText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(model.getDescription()) && TextUtils.isEmpty(model.getValue())) {
            fieldTipText.setVisibility(VISIBLE);
            spinner.setVisibility(GONE);
        } else {
            fieldTipText.setVisibility(GONE);
            spinner.setVisibility(VISIBLE);
        }

        // Tints the dropdown arrow with the site color.
        spinnerArrow.getBackground().setColorFilter(siteColor, PorterDuff.Mode.SRC_IN);

        // Spinner requires an empty field as the default
        UserProfileSimpleField emptyField = new UserProfileSimpleField();
        // A fresh list leaves model.getOptions() untouched; adapter index equals option index plus
        // 1.
        List<UserProfileSimpleField> newOptions = new ArrayList<>();
        newOptions.add(emptyField);
        for(UserProfileSimpleField option : model.getOptions()) {
            newOptions.add(option);
        }

        final FieldArrayAdapter adapter = new FieldArrayAdapter(getContext(), newOptions);
        spinner.setAdapter(adapter);

        // If the stored id matches no option, no selection is made here and the spinner keeps its
        // initial position.
        if(!TextUtils.isEmpty(model.getValue())) {
            // First switch the default of the spinner to be the value the user has set
            int value = Integer.parseInt(model.getValue());
            for(int position = 0; position < model.getOptions().size(); position++) {
                UserProfileSimpleField option = model.getOptions().get(position);
                if (option.getId() == value) {
                    // Spinner now has empty value at first, so move passed that option
                    spinner.setSelection(position + 1);
                    break;
                }
            }

        } else if(!TextUtils.isEmpty(model.getDefaultValue())) {
            // Looks up the default option through the adapter; the loop then turns it back into a
            // spinner position, again offset by one for the blank entry.
            UserProfileSimpleField answer = adapter.getItemById(Integer.parseInt(model.getDefaultValue()));

            for(int position = 0; position < model.getOptions().size(); position++) {
                UserProfileSimpleField option = model.getOptions().get(position);
                if(option.getId() == answer.getId()) {
                    // Spinner now has empty value at first, so move passed that option
                    spinner.setSelection(position + 1);
                    break;
                }
            }
        }

        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before opening the spinner popup, so the popup is not
                // shown alongside it.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(spinner.getWindowToken(), 0);
                spinner.performClick();
            }
        });

        spinner.setListener(new CustomSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Selecting an option also reveals the spinner when the tip was showing. The
                // event's fieldValue is null for combos, and the new id is only in the model.
                if(position > 0) {
                    // Position 0 is the empty field, ignore it
                    spinner.setVisibility(VISIBLE);
                    fieldTipText.setVisibility(GONE);
                    model.setValue(String.valueOf(model.getOptions().get(position - 1).getId()));
                    sendUpdateEvent(null);
                    spinner.clearFocus();
                }
            }

            @Override
            public void onDismissed() {
                spinner.clearFocus();
            }
        });
    }

    private void setupMultiComboField() {
        setMultiComboFieldValues();

        spinnerArrow.getBackground().setColorFilter(siteColor, PorterDuff.Mode.SRC_IN);

        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the model itself, and its selection is read back from the
                // fragment once the listener fires.
                final MultiChoiceListDialogFragment dialogFragment = MultiChoiceListDialogFragment.newInstance(model, 0);
                dialogFragment.setListener(new MultiChoiceListDialogFragment.SelectionListener() {
                    @Override
                    public void onSelection(List<UserProfileSimpleField> fields) {
                        // Takes the display text and the comma-separated ids from the dialog.
                        // setMultiComboFieldValues then rebuilds the display from the model,
                        // overwriting the text set just before.
                        String readableSelection = dialogFragment.getReadableSelection();
                        setFieldValueText(readableSelection);
                        model.setValue(dialogFragment.getSelectedIds());
                        setMultiComboFieldValues();
                        sendUpdateEvent(model.getValue());
                    }
                });
                dialogFragment.show(context.getSupportFragmentManager(), MultiChoiceListDialogFragment.DIALOG_TAG);
            }
        });
    }

    /**
     * Shared by the integer, text-area and text-field types: the value is shown as plain text and
     * edited in a text dialog.
     */
    private void setupField() {
        if(!TextUtils.isEmpty(model.getName())) {
            fieldTitleText.setText(model.getName());
        } else {
            fieldTitleText.setVisibility(GONE);
        }

        if (!model.isRequired()) {
            optionalText.setVisibility(VISIBLE);
        } else {
            optionalText.setVisibility(GONE);
        }

        fieldTipText.setText(model.getDescription());

        if(!TextUtils.isEmpty(model.getDescription()) && TextUtils.isEmpty(model.getValue())) {
            fieldTipText.setVisibility(VISIBLE);
            fieldValueText.setVisibility(GONE);
        } else {
            fieldTipText.setVisibility(GONE);
            fieldValueText.setVisibility(VISIBLE);
        }

        if(!TextUtils.isEmpty(model.getValue())) {
            // The stored value is displayed verbatim.
            fieldValueText.setText(model.getValue().toString());
        } else {
            fieldValueText.setText(context.getString(R.string.profile_no_value));
        }

        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three text-like types reach this setup, so the 0 initial value is
                // replaced on every path from buildLayout.
                int dialogType = 0;

                // Determine which dialog type to be pass into the dialog fragment

                if(UserProfileConfigInputTypeEnum.TEXT_FIELD.getId() == model.getTypeId()) {
                    dialogType = TextInputDialogFragment.DIALOG_TYPE_SHORT_TEXT;

                } else if(UserProfileConfigInputTypeEnum.TEXT_AREA.getId() == model.getTypeId()) {
                    dialogType = TextInputDialogFragment.DIALOG_TYPE_LONG_TEXT;

                } else if(UserProfileConfigInputTypeEnum.INTEGER.getId() == model.getTypeId()) {
                    dialogType = TextInputDialogFragment.DIALOG_TYPE_NUMBER;
                }

                // The title includes the optional marker, and the input is prefilled with the
                // shown value or the default.
                TextInputDialogFragment textInputDialogFragment = TextInputDialogFragment.newInstance(
                        getFieldTitle(),
                        getFieldValueForDialog(),
                        model.getDescription(),
                        dialogType,
                        0);

                textInputDialogFragment.setListener(new TextInputDialogFragment.TextInputListener() {
                    @Override
                    public void onTextInputSubmit(String value) {
                        // An empty submit brings back the placeholder and stores the empty string
                        // in the model.
                        setFieldValueText(value);
                        model.setValue(value);
                        sendUpdateEvent(value);
                    }
                });

                textInputDialogFragment.show(context.getSupportFragmentManager(), TextInputDialogFragment.DIALOG_TAG);
            }
        });
    }

    /**
     * Runs at setup and again after each selection, so title, tip and value views always reflect
     * the current model.
     */
    private void setMultiComboFieldValues(){
        fieldTitleText.setFocusable(true);
        fieldTitleText.setFocusableInTouchMode(true);

        fieldTipText.setText(model.getDescription());
        if(!TextUtils.isEmpty(model.getName())) {
            fieldTitleText.setText(model.getName());
        } else {
            fieldTitleText.setVisibility(GONE);
        }

        if (!model.isRequired()) {
            optionalText.setVisibility(VISIBLE);
        } else {
            optionalText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(model.getDescription()) && TextUtils.isEmpty(model.getValue())) {
            fieldTipText.setVisibility(VISIBLE);
            fieldValueText.setVisibility(GONE);
        } else {
            fieldTipText.setVisibility(GONE);
            fieldValueText.setVisibility(VISIBLE);
        }

        if(TextUtils.isEmpty(model.getValue())) {
            fieldValueText.setText(context.getString(R.string.profile_no_value));

        } else {
            // Since a value is set, parse the indices, no need for the dialog, just display the string
            String readableString = getReadableMultiSelectionValue();
            fieldValueText.setText(readableString);
        }
    }

    /**
     * With name "Phone" on an optional field the result is "Phone" plus a space plus the optional
     * string; with no name it is the optional string alone; a required field gets the name
     * unchanged, even when empty.
     */
    private String getFieldTitle() {
        String title = model.getName();
        if(!model.isRequired()){
            String optional = context.getString(R.string.profile_field_optional);
            title = TextUtils.isEmpty(title) ? optional : title.concat(" ").concat(optional);
        }
        return title;
    }

    /**
     * Turns the placeholder text into "", so callers can test for emptiness alone.
     */
    private String getFieldValue() {
        String value = fieldValueText.getText().toString();
        if(value.equals(context.getString(R.string.profile_no_value))){
            value = "";
        }
        return value;
    }

    /**
     * When the placeholder is shown, the dialog is prefilled with the model default, or with ""
     * when none exists.
     */
    private String getFieldValueForDialog() {
        String value = fieldValueText.getText().toString();
        if(value.equals(context.getString(R.string.profile_no_value))){
            if(!TextUtils.isEmpty(model.getDefaultValue())) {
                value = model.getDefaultValue();
            } else {
                value = "";
            }
        }
        return value;
    }

    /**
     * Each id in the comma list is matched against the options, so output order follows the stored
     * id order and unknown ids are skipped. For example, value "4,2" with options 2→Red and 4→Blue
     * gives "Blue, Red".
     */
    private String getReadableMultiSelectionValue() {
        StringBuilder readableString = new StringBuilder();
        String[] indices = model.getValue().split(",");
        // Counts matches rather than ids, so skipped ids never leave a stray separator.
        int counter = 0;

        for(int count = 0; count < indices.length; count++) {

            int fieldId = Integer.parseInt(indices[count]);
            for(UserProfileSimpleField option : model.getOptions()) {
                if (option.getId() == fieldId) {
                    // A separator is added before every match but the first, which leaves none
                    // after the last one.
                    if (counter > 0) {
                        readableString.append(", ");
                    }
                    // Add the value stored for the field to the StringBuilder
                    readableString.append(option.getValue());
                    counter ++;
                }
            }
        }
        return readableString.toString();
    }

    /**
     * Callers update the model first, so the icon refresh sees the new value. The bundle then goes
     * to the default EventBus under the keys fieldId, fieldType and fieldValue. Depending on the
     * type, fieldValue holds the readable date, null, comma-separated ids or the raw text.
     */
    private void sendUpdateEvent(String newValue) {
        if(showIconState) {
            showIconState();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("fieldId", model.getId());
        bundle.putInt("fieldType", model.getTypeId());
        bundle.putString("fieldValue", newValue);

        EventBusAction action = new EventBusAction();
        action.setType(EventBusActionType.SITE_FIELD_UPDATED);
        action.setBundle(bundle);
        EventBus.getDefault().post(action);
    }
}
