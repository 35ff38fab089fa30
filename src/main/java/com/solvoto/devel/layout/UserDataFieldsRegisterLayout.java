/*
 * A horizontal-free LinearLayout that inflates the registration and back buttons into itself,
 * binds them and tints the register button with the supplied light color; callers fetch both
 * buttons through the getters to attach their own listeners.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class UserDataFieldsRegisterLayout extends LinearLayout {
    private Context context;

    @BindView(R.id.register_button)
    FButton registerButton;

    @BindView(R.id.back)
    TextView backButton;

    public UserDataFieldsRegisterLayout(Context context, int lightColor) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children go straight into this layout, and the
        // returned view is this layout itself.
        View view = inflater.inflate(R.layout.user_data_profile_registration_buttons_layout, this, true);

        ButterKnife.bind(this, view);

        // Must follow the bind call, since registerButton is null until ButterKnife fills it.
        registerButton.setButtonColor(lightColor);
    }

    public FButton getRegisterButton() {
        return registerButton;
    }

    public TextView getBackButton() {
        return backButton;
    }
}
