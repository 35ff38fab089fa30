/*
 * Turns a short-login-URL response into a dialog that shows the URL and a bar that runs down to
 * its expiry. ViewOnDesktopHelper keeps the activity and builds a GetShortLoginUrlRequest from a
 * chapter id and a library flag. DisplayMessageSuccessHandler takes a Message whose data holds the
 * response under "json" and decrypts it unless it is bare JSON. It then reads the short URL and
 * its lifetime, shows the dialog, and starts a timer that fills the bar and closes the dialog.
 */
package com.solvoto.devel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.auth.encryption.CryptoHelper;
import com.solvoto.devel.communication.book.GetShortLoginUrlRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Contains a helper class to display the desired URL to display on a desktop
 * device to authenticate and redirect to the desired place.
 */

public class ViewOnDesktopHelper {

    private final Activity activity;

    public ViewOnDesktopHelper(Activity activity) {
        this.activity = activity;
    }

    public void displayMessage(boolean forLibrary) {
        displayMessage(0, forLibrary);
    }

    public void displayMessage(int chapterId, boolean forLibrary) {
        new GetShortLoginUrlRequest()
                .withChapterId(chapterId)
                .withForLibrary(forLibrary);
    }

    /**
     * Static nested, so it holds no implicit reference to the helper. The activity is held only
     * weakly, and a message that arrives after the activity has been collected is dropped without
     * showing anything.
     */
    static class DisplayMessageSuccessHandler extends Handler {

        private WeakReference<Activity> activityReference;

        public DisplayMessageSuccessHandler(Activity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityReference.get();
            if (activity != null) {
                // Read in information from response
                String shortUrl;
                int expiresSeconds;
                try {
                    JSONObject jObject;
                    // The response is whatever object sits under the "json" key, turned into text.
                    // A missing key fails here and ends in the RuntimeException below.
                    String serverResponse = msg.getData().getSerializable("json").toString();
                    // Text framed as a JSON array or object is taken as plain. Anything else, for
                    // example a string that does not start with "{" or "[", goes through
                    // CryptoHelper.decrypt before parsing.
                    boolean isDecrypted = serverResponse.startsWith("[") && serverResponse.endsWith(
                            "]");
                    isDecrypted = isDecrypted || serverResponse.startsWith("{") && serverResponse
                            .endsWith("}");
                    if (!isDecrypted) {
                        serverResponse = new CryptoHelper().decrypt(serverResponse);
                    }
                    jObject = new JSONObject(serverResponse);

                    shortUrl = jObject.getString("short-url");
                    expiresSeconds = jObject.getInt("expires-in-sec");
                } catch (Exception ex) {
                    // Any decrypt, parse or missing-field failure is rethrown unchecked, so no
                    // dialog is shown for that message.
                    throw new RuntimeException(ex);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View layout = activity.getLayoutInflater().inflate(R.layout.dialog_show_on_desktop,
                        null);
                builder.setView(layout);

                // Add the buttons
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // Create the AlertDialog
                final AlertDialog dialog = builder.create();
                dialog.show();

                // Setup text and progress
                String protocol = "http://";
                String domain = shortUrl.split("/")[0];
                String shortCode = shortUrl.split("/")[1];
                // The protocol and the slash share one colour, and the domain and code share
                // another, so the two variable parts stand out from the fixed ones.
                String html = String.format(
                        "<font color=\"#95a5a6\">%s</font><font color=\"#16a085\">%s</font><font color=\"#95a5a6\">/</font><font color=\"#16a085\">%s</font>",
                        protocol, domain, shortCode);

                TextView shortUrlText = (TextView) dialog.findViewById(R.id.short_url);
                Spanned cs = Html.fromHtml(html);
                shortUrlText.setText(cs, TextView.BufferType.SPANNABLE);

                final ProgressBar progressBar = (ProgressBar) dialog.findViewById(
                        R.id.short_url_progress);
                progressBar.setIndeterminate(false);
                progressBar.refreshDrawableState();
                progressBar.setProgress(0);
                // The bar counts tenths of a second over the lifetime less five seconds. For
                // example, an expires-in-sec of 65 gives a max of 600 and a 60000 ms timer ticking
                // every 100 ms, which is about 600 steps of one.
                progressBar.setMax((expiresSeconds - 5) * 10);

                // Countdown the progress bar
                final CountDownTimer countDown = new CountDownTimer((expiresSeconds - 5) * 1000, 100) {

                    public void onTick(long millisUntilFinished) {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                    }

                    // The dialog closes five seconds before the lifetime the server stated.
                    public void onFinish() {
                        dialog.dismiss();
                    }
                }.start();

                // Close, or the end of the activity, takes the dialog's views off the window; the
                // countdown stops there, so it neither holds them nor dismisses a removed window.
                layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        countDown.cancel();
                    }
                });

            }
        }
    }
}
