/*
 * Receives VIEW deep links, starts LauncherActivity in a new task with the link details attached,
 * and then finishes itself; other actions are not routed.
 */
package com.solvoto.devel.activity.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.singleton.KnowledgeApp;

public class DeepLinkingHandleActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentAction = getIntent().getAction();

        if (intentAction != null) {
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                Intent intent = new Intent(this, LauncherActivity.class);
                Uri data = getIntent().getData();

                // Links containing siteAdmin are forwarded without the action or URI extras, so
                // the launcher gets no link details for them.
                if (!data.toString().contains("siteAdmin")) {
                    intent.putExtra("intentAction", intentAction);
                    intent.putExtra("uriData", data.toString());
                }

                if (data.toString().contains("reset-password") || data.toString().contains("welcome") || data.toString().contains("register") || data.toString().contains("signup")) {
                    //DeepLinking we don't have userID yet so save the userID value as 0
                    KnowledgeApp.getInstance().putCurrentAccountUserId(0);
                }

                //close all current activities and start new stack of activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TASK together with NEW_TASK discards the existing task, so the launcher
                // starts a fresh back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing keeps this routing screen out of the new stack.
                finish();

            }

        }
    }
}
