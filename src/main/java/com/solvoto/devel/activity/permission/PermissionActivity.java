/*
 * Shows a full-screen request for a list of runtime permissions and reports the outcome to the
 * calling activity as RESULT_OK or RESULT_CANCELED. The caller builds the intent with makeIntent,
 * passing the permissions, a message (either a resource id or an HTML string) and a request type.
 * onCreate reads these extras, colors the screen and starts a repeating bounce on the shield
 * image. The grant button either finishes at once or asks the system for the missing permissions,
 * and that answer arrives in onRequestPermissionsResult. The deny button finishes with a cancelled
 * result.
 */
package com.solvoto.devel.activity.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AbstractActivity {

    public static final int RC_PERMISSION = 50;
    public static final String MESSAGE_RES_EXTRA = "messageResource";

    protected static final String REQUEST_TYPE_EXTRA = "requestType";
    protected static final String PERMISSION_EXTRA = "permissions";
    protected static final String MESSAGE_EXTRA = "message";

    /**
     * Created in onCreate and shared with the shield runnable, which reposts itself on this
     * handler; onDestroy removes that runnable to stop the loop.
     */
    private Handler handler;
    private ArrayList<String> permissions;


    /**
     * Caller-chosen tag, 0 when the extra is absent. It is echoed back in the OK result so the
     * caller can tell which request was granted.
     */
    protected int requestType;

    @BindView(R.id.permission_container)
    RelativeLayout containerLayout;

    @BindView(R.id.description_text)
    TextView descriptionText;

    @BindView(R.id.security_image)
    ImageView securityImage;

    public static Intent makeIntent(Context context, ArrayList<String> permissions, int messageResId, int requestType){
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSION_EXTRA, permissions);
        intent.putExtra(MESSAGE_RES_EXTRA, messageResId);
        intent.putExtra(REQUEST_TYPE_EXTRA, requestType);

        return intent;
    }

    public static Intent makeIntent(Context context, ArrayList<String> permissions, String message, int requestType){
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSION_EXTRA, permissions);
        intent.putExtra(MESSAGE_EXTRA, message);
        intent.putExtra(REQUEST_TYPE_EXTRA, requestType);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
        containerLayout.setBackgroundColor(bookColor);

        permissions = getIntent().getStringArrayListExtra(PERMISSION_EXTRA);

        requestType = getIntent().getIntExtra(REQUEST_TYPE_EXTRA, 0);

        // A positive resource id wins over the string. When only the string extra is present,
        // messageId stays 0 and the text is parsed as HTML, so tags such as <b> render as
        // formatting.
        int messageId = getIntent().getIntExtra(MESSAGE_RES_EXTRA, 0);
        String messageText = getIntent().getStringExtra(MESSAGE_EXTRA);
        if (messageId > 0){
            descriptionText.setText(getString(messageId));
        } else {
            descriptionText.setText(Html.fromHtml(messageText));
        }

        handler = new Handler();
        // The first run comes 500 ms after creation. Each run queues a bounce that starts 500 ms
        // later and lasts 800 ms, then reposts itself 2000 ms later. Bounces therefore play at
        // about 1.0–1.8 s, 3.0–3.8 s and so on, until onDestroy.
        handler.postDelayed(animateShieldRunnable, 500);
    }

    private Runnable animateShieldRunnable = new Runnable() {
        @Override
        public void run() {
            YoYo.with(Techniques.Bounce)
                    .duration(800)
                    .delay(500)
                    .interpolate(new AccelerateInterpolator())
                    .playOn(securityImage);

            handler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single non-granted result cancels the whole request, as does an interrupted request
        // that returns no results.
        if (grantResults.length == 0){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        for (int result: grantResults){
            if (result != PackageManager.PERMISSION_GRANTED){
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        // Every entry was granted, so this finishes the same way as an immediate success in
        // onClickGrant.
        Intent intent = new Intent();
        intent.putExtra(REQUEST_TYPE_EXTRA, requestType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(animateShieldRunnable);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_permission);
    }

    @OnClick(R.id.deny_button)
    public void onClickDeny() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.grant_button)
    public void onClickGrant() {
        // A false result means the system dialog is now showing. The screen stays open and
        // finishes later from onRequestPermissionsResult.
        if (checkPermissions()) {

        Intent intent = new Intent();
        intent.putExtra(REQUEST_TYPE_EXTRA, requestType);
        setResult(RESULT_OK, intent);
        finish();
        }
    }

    /**
     * Returns true when every listed permission is already granted, which includes an empty list.
     * Otherwise it requests only the missing permissions and returns false. For example, with
     * camera granted and location not granted, only location is requested.
     */
    protected boolean checkPermissions() {

        boolean isEnabled = true;

        List<String> permissionsNotEnabled = new ArrayList<>();

        for (String permission : permissions) {

            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {

                permissionsNotEnabled.add(permission);

            }

        }

        if (permissionsNotEnabled.size() > 0) {

            isEnabled = false;

            ActivityCompat.requestPermissions(this,
                    permissionsNotEnabled.toArray(new String[permissionsNotEnabled.size()]),
                    RC_PERMISSION);
        }

        return isEnabled;
    }
}
