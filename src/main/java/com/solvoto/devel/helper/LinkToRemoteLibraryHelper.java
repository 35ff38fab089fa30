/*
 * Turns replies from background work on linking a remote library into UI actions for the held
 * Activity. Each nested handler keeps weak references to what it needs and returns without acting
 * if ActivityHelper.isNull flags the dereferenced values. The failure handler shows an error
 * dialog. The success handler parses a JSON reply and either re-opens the linking dialog with the
 * entered site, email, password and error text, or dismisses it and shows a success alert. The
 * sites handler turns a JSON object of name-to-site pairs into rows for the site autocomplete
 * field.
 */
package com.solvoto.devel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkToRemoteLibraryHelper {

    /**
     * Map keys shared by the autocomplete rows and the SimpleAdapter's from-array, so each key
     * must match the column it fills.
     */
    private static final String SITE = "site";
    private static final String NAME = "name";

    /**
     * The Activity that dialogs built by this helper are attached to.
     */
    private final Activity activity;

    /**
     * Default constructor.
     *
     * @param activity The Activity.
     */
    public LinkToRemoteLibraryHelper(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Show the library linking dialog.
     */
    public void show() {
        // Opens the dialog with empty site, email, password and error. The success handler reopens
        // it through the same method with the user's values and the server's error.
        showCompositeLibraryDialog("", "", "", "");
    }

    private void showCompositeLibraryDialog(String returnSite, String returnEmail, String returnPassword, String returnError) {
        return;
    }

    private void loadSitesIntoSiteAutoComplete(AutoCompleteTextView inputSite) {
        return;
    }

    private class OnSubmitLinkLibraries implements DialogInterface.OnClickListener {
        private final View dialogView;
        private final Activity activity;

        public OnSubmitLinkLibraries(final View dialogView, final Activity activity) {
            this.dialogView = dialogView;
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            return;
        }

    }

    /**
     * Button listener that cancels the dialog. The stored view is kept but not read here.
     */
    private class OnCancelLinkLibraries implements DialogInterface.OnClickListener {
        final View dialogView;

        public OnCancelLinkLibraries(final View dialogView) {
            this.dialogView = dialogView;
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            // cancel() rather than dismiss(), so any OnCancelListener set on the dialog runs
            // before it closes.
            dialogInterface.cancel();
        }
    }

    /**
     * Static, so a queued message holds no implicit reference to an outer helper instance.
     */
    static class LinkLibraryFailureHandler extends Handler {

        /**
         * Weak references let the dialog and Activity be collected while a message is still
         * queued. A cleared reference comes back as null and is caught by the check below.
         */
        private WeakReference<DialogInterface> dialogReference;
        private WeakReference<Activity> activityReference;

        public LinkLibraryFailureHandler(final DialogInterface dialog, final Activity activity) {
            dialogReference = new WeakReference<DialogInterface>(dialog);
            activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            DialogInterface dialog = dialogReference.get();
            Activity activity = activityReference.get();

            if(ActivityHelper.isNull(dialog, activity)) return;

            Throwable throwable = null;
            if (message.getData().containsKey("exception")) {
                // The sender stores the exception as a Serializable under "exception", so it is
                // cast back to Throwable here.
                throwable = (Throwable) message.getData().getSerializable("exception");
            }

            // With no exception in the bundle, a generic message is shown and no throwable is
            // passed on. Otherwise the exception's own message is used.
            String messageString = throwable == null ? "Unable to connect to remote account." : throwable.getMessage();

            new ErrorDialogHelper(activity).show("Failed to Connect", messageString, throwable);
        }

    }

    static class LinkLibrarySuccessHandler extends Handler {

        private WeakReference<LinkToRemoteLibraryHelper> linkToRemoteLibraryHelperReference;
        private WeakReference<DialogInterface> dialogReference;
        private WeakReference<CharSequence> siteReference;
        private WeakReference<CharSequence> emailReference;
        private WeakReference<CharSequence> passwordReference;
        private WeakReference<Activity> activityReference;

        public LinkLibrarySuccessHandler(final LinkToRemoteLibraryHelper linkToRemoteLibraryHelper,
                                         final DialogInterface dialogInterface, final CharSequence site,
                                         final CharSequence email, final CharSequence password,
                                         final Activity activity) {
            linkToRemoteLibraryHelperReference = new WeakReference<LinkToRemoteLibraryHelper>(linkToRemoteLibraryHelper);
            dialogReference = new WeakReference<DialogInterface>(dialogInterface);
            siteReference = new WeakReference<CharSequence>(site);
            emailReference = new WeakReference<CharSequence>(email);
            passwordReference = new WeakReference<CharSequence>(password);
            activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            LinkToRemoteLibraryHelper linkToRemoteLibraryHelper = linkToRemoteLibraryHelperReference.get();
            DialogInterface dialog = dialogReference.get();
            CharSequence site = siteReference.get();
            CharSequence email = emailReference.get();
            CharSequence password = passwordReference.get();
            Activity activity = activityReference.get();

            // Site, email and password are also held weakly, so a cleared value stops the handler
            // just like a closed dialog or Activity would.
            if(ActivityHelper.isNull(linkToRemoteLibraryHelper,
                                     dialog,
                                     site,
                                     email,
                                     password,
                                     activity)) return;

            String jsonString;

            // A missing "json" entry becomes "", and new JSONObject("") throws JSONException. That
            // case therefore ends in the catch block: the dialog is dismissed and an error is
            // shown.
            Serializable json = message.getData().getSerializable("json");
            if (json != null) {
                jsonString = json.toString();
            } else {
                jsonString = "";
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                boolean success = false;
                // A missing key counts as false. A value getBoolean cannot read as a boolean
                // throws JSONException into the catch.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    success = true;
                }

                boolean error = false;
                if (jsonObject.has("hasError") && jsonObject.getBoolean("hasError")) {
                    error = true;
                }

                String errorMessage = "";
                if (jsonObject.has("error")) {
                    errorMessage = jsonObject.getString("error");
                }

                // Order of checks: hasError wins even if success is also true. For example,
                // {"success":true,"hasError":true,"error":"bad password"} dismisses the dialog and
                // reopens it showing "bad password".
                if (error) {
                    dialog.dismiss();
                    linkToRemoteLibraryHelper.showCompositeLibraryDialog(site.toString(),
                                                                         email.toString(),
                                                                         password.toString(),
                                                                         errorMessage);

                } else if (success) {
                    // linked site successfully
                    dialog.dismiss();

                    // inform user of the success
                    new AlertDialog.Builder(activity).setTitle("Success")
                                                     .setMessage(site + " has been linked with this library.")
                                                     .setPositiveButton("Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(final DialogInterface dialogInterface, final int i) { }
                                                                        })
                                                     .create()
                                                     .show();
                } else {
                    // re-show the dialog to try again
                    linkToRemoteLibraryHelper.showCompositeLibraryDialog(site.toString(),
                                                                         email.toString(),
                                                                         password.toString(),
                                                                         errorMessage);
                }
            } catch (JSONException exception) {
                // Malformed JSON closes the linking dialog and reports the parser's message
                // instead of retrying.
                dialog.dismiss();
                new ErrorDialogHelper(activity).show("An error occurred", exception.getMessage(), exception);
            }
        }
    }

    /**
     * Fills the site autocomplete from a JSON object whose keys are names and whose values are
     * sites.
     */
    static class GetSitesForAutoCompleteHandler extends Handler {

        private WeakReference<AutoCompleteTextView> siteAutoCompleteReference;
        private WeakReference<Activity> activityReference;

        public GetSitesForAutoCompleteHandler(final AutoCompleteTextView siteAutoComplete, final Activity activity) {
            siteAutoCompleteReference = new WeakReference<AutoCompleteTextView>(siteAutoComplete);
            activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message message) {
            AutoCompleteTextView siteAutoComplete = siteAutoCompleteReference.get();
            Activity activity = activityReference.get();

            if(ActivityHelper.isNull(siteAutoComplete, activity)) return;

            try {
                // Reads the reply under "json", the same key the success handler uses.
                String jsonString = message.getData().getSerializable("json").toString();
                JSONObject jsonObject = new JSONObject(jsonString);

                final List<Map<String, ?>> data = new ArrayList<>();
                String key;
                String value;
                // Walks the object by position, looking up each key through names(). For example,
                // {"Home":"a.example","Main":"retrieve.example"} adds only the Home row.
                for (int i = 0; i < jsonObject.length(); i++) {
                    key = jsonObject.names().get(i).toString();
                    value = jsonObject.get(key).toString();

                    // do not display our own site
                    if (!value.toLowerCase().contains("retrieve")) {
                        // Final copies so the anonymous map subclass can capture the current key
                        // and value.
                        final String k = key;
                        final String v = value;
                        data.add(
                                new HashMap<String, Object>() {{
                                    // NAME holds the JSON key and SITE holds its value. These feed
                                    // text1 and text2 of the row layout.
                                    put(NAME, k);
                                    put(SITE, v);
                                }
                                    // The autocomplete puts a picked row's text, its site, in the field.
                                    @Override
                                    public String toString() {
                                        return v;
                                    }
                                }
                        );
                    }
                }
                // Each row shows its name over its site.
                siteAutoComplete.setAdapter(new SimpleAdapter(activity, data, android.R.layout.simple_list_item_2,
                        new String[]{NAME, SITE}, new int[]{android.R.id.text1, android.R.id.text2}));
            } catch (JSONException exception) {
                // do nothing
            }
        }
    }
}
