/*
 * Location-specific permission screen that uses its own layout and tints the grant button text
 * with the book color. Reading the extras, showing the message and returning the grant or deny
 * result all come from the base activity.
 */
package com.solvoto.devel.activity.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

public class LocationPermissionActivity extends PermissionActivity {

    @BindView(R.id.grant_button)
    FButton grantButton;

    /**
     * This stores only the string message, so the base onCreate finds a resource id of 0 and
     * renders this text as HTML.
     */
    public static Intent makeIntent(Context context, ArrayList<String> permissions, String message, int requestType){
        Intent intent = new Intent(context, LocationPermissionActivity.class);
        intent.putExtra(PERMISSION_EXTRA, permissions);
        intent.putExtra(MESSAGE_EXTRA, message);
        intent.putExtra(REQUEST_TYPE_EXTRA, requestType);

        return intent;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.location_permission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The call to super must come first, because the base onCreate binds grantButton and the
        // field is null before that.
        grantButton.setTextColor(bookColor);
    }
}
