/*
 * Builds one section of a user profile form. It inflates the section layout into itself and binds
 * the container and header views. It then appends one UserProfileFieldLayout per field config, in
 * list order. The header shows the config's header in upper case and is hidden when empty. The
 * lookup methods scan the container's children for field layouts. destroyFieldLayouts unbinds and
 * removes those children, then releases this section's own bindings.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.model.book.UserProfileSectionConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class UserProfileSectionLayout extends LinearLayout {
  @BindView(R.id.section_layout)
  LinearLayout sectionLayout;
  @BindView(R.id.section_name)
  TextView sectionNameText;

  /**
   * Kept so each field layout is created with the same activity.
   */
  private AppCompatActivity context;
  private UserProfileSectionConfigModel sectionConfigModel;
  private Unbinder unbinder;
  /**
   * When true, non-required fields are still added but hidden, so lookups by id still find them.
   */
  private boolean showRequiredFieldsOnly;

  public UserProfileSectionLayout(AppCompatActivity context, UserProfileSectionConfigModel sectionConfigModel, boolean showRequiredFieldsOnly) {
    super(context);
    this.context = context;
    this.sectionConfigModel = sectionConfigModel;
    this.showRequiredFieldsOnly = showRequiredFieldsOnly;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.user_data_profile_section, this, true);
    // Binding must come before buildLayout, which writes to sectionNameText and sectionLayout.
    unbinder = ButterKnife.bind(this, view);

    buildLayout();
    // Repeats the hide step for the case where buildLayout returned early on a null config or a
    // null field list.
    if (TextUtils.isEmpty(sectionNameText.getText())) {
      sectionNameText.setVisibility(View.GONE);
    }

  }

  /**
   * Collects the list first so that removing children does not shift the indexes being walked.
   * After this call sectionLayout is null, so the other methods cannot be used, and a second call
   * throws from the unbinder.
   */
  public void destroyFieldLayouts() {
    List<UserProfileFieldLayout> fieldLayouts = getFieldLayouts();
    for (UserProfileFieldLayout fieldLayout : fieldLayouts) {
      fieldLayout.unbind();
      sectionLayout.removeView(fieldLayout);
    }
    unbinder.unbind();
  }

  /**
   * Returns the first field layout whose config id matches, or null when none does; hidden fields
   * count, and children that are not field layouts are skipped.
   */
  public UserProfileFieldLayout getFieldlayout(int fieldConfigId){
    for (int i = 0; i < sectionLayout.getChildCount(); i++) {
      View layout = sectionLayout.getChildAt(i);
      if (!(layout instanceof UserProfileFieldLayout)) {
        continue;
      }
      UserProfileFieldLayout fieldLayout = (UserProfileFieldLayout) layout;
      if(fieldLayout.getFieldConfigModel().getId() == fieldConfigId){
        return fieldLayout;
      }
    }
    return null;
  }

  /**
   * Returns a new list in child order, including hidden field layouts.
   */
  public List<UserProfileFieldLayout> getFieldLayouts() {
    List<UserProfileFieldLayout> fieldLayouts = new ArrayList<>();

    for (int i = 0; i < sectionLayout.getChildCount(); i++) {
      View layout = sectionLayout.getChildAt(i);
      if (!(layout instanceof UserProfileFieldLayout)) {
        continue;
      }
      UserProfileFieldLayout fieldLayout = (UserProfileFieldLayout) layout;
      fieldLayouts.add(fieldLayout);
    }

    return fieldLayouts;
  }

  /**
   * Adds nothing when the config or its field list is null.
   */
  private void buildLayout() {
    if (sectionConfigModel != null && sectionConfigModel.getFields() != null) {

      if (!TextUtils.isEmpty(sectionConfigModel.getHeader())) {
        // toUpperCase() uses the default locale.
        sectionNameText.setText(sectionConfigModel.getHeader().toUpperCase());
      }
      if (TextUtils.isEmpty(sectionNameText.getText())) {
        sectionNameText.setVisibility(View.GONE);
      }

      if (showRequiredFieldsOnly) {
        if (sectionConfigModel.getFields() != null) {
          for (int i = 0; i < sectionConfigModel.getFields().size(); i++) {
            UserProfileFieldConfigModel fieldConfigModel = sectionConfigModel.getFields().get(i);
            UserProfileFieldLayout fieldLayout = new UserProfileFieldLayout(context, fieldConfigModel);
            if (!fieldConfigModel.isRequired()) {
              fieldLayout.setVisibility(View.GONE);
            }
            // Appending at getChildCount keeps the fields after any children the inflated layout
            // already holds.
            sectionLayout.addView(fieldLayout, sectionLayout.getChildCount());
            // Only the last config in the list loses its separator, judged by list position rather
            // than visibility. For example, with 3 fields, i = 2 gives 3 >= 3.
            if (i + 1 >= sectionConfigModel.getFields().size()) {
              fieldLayout.setSeparatorVisibility(View.GONE);
            }
          }
        }
      } else {
        if (sectionConfigModel.getFields() != null) {
          for (int i = 0; i < sectionConfigModel.getFields().size(); i++) {
            UserProfileFieldConfigModel fieldConfigModel = sectionConfigModel.getFields().get(i);
            UserProfileFieldLayout fieldLayout = new UserProfileFieldLayout(context, fieldConfigModel);
            sectionLayout.addView(fieldLayout, sectionLayout.getChildCount());
            // Same last-position rule as the required-only branch; for example, with 1 field, i =
            // 0 gives 1 >= 1.
            if (i + 1 >= sectionConfigModel.getFields().size()) {
              fieldLayout.setSeparatorVisibility(View.GONE);
            }
          }
        }
      }
    }
  }
}
