/*
 * Scans a QR code with the camera and either opens the book it names or finishes with an error
 * message for the caller. onCreate builds a scanner limited to QR codes and checks camera and
 * storage permissions; if any are missing it asks through PermissionActivity and starts the camera
 * only once that returns RESULT_OK. The cameraStarted and cameraStopped flags let onPause and
 * onResume restart the camera only if it was running. handleResult parses the scanned text as a
 * URI, reads titleId from the query and page and seek from the fragment, then starts
 * BookDetailPagingActivity or returns a message under the returnIntentData extra.
 */
package com.solvoto.devel.activity.qr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCaptureActivity extends AbstractActivity implements ZXingScannerView.ResultHandler {
    /**
     * Request code for the permission screen; onActivityResult matches it to tell that result
     * apart.
     */
    private final int RC_PERMISSIONS = 10;

    private ZXingScannerView scannerView;

    /**
     * True while the camera runs after initializeScannerView; onPause moves it into cameraStopped.
     */
    private boolean cameraStarted;

    private boolean cameraStopped;


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getSupportActionBar().hide();
        scannerView = new ZXingScannerView(this);
        scannerView.getFormats().clear();
        scannerView.getFormats().add(BarcodeFormat.QR_CODE);
        scannerView.setAutoFocus(true);
        scannerView.setFlash(true);
        setContentView(scannerView);
        checkPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
        // Records whether the camera was running, so onResume does not start it while the
        // permission screen is still pending and the camera was never started.
        cameraStopped = cameraStarted;
        cameraStarted = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraStopped) {
            cameraStopped = false;
            initializeScannerView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and canceled are handled; any other result code for this request leaves the
        // camera off and the screen open.
        if (requestCode == RC_PERMISSIONS && resultCode == RESULT_OK) {
            initializeScannerView();
        } else if (requestCode == RC_PERMISSIONS && resultCode == RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d(LOG_TAG, rawResult.getText());
        Log.d(LOG_TAG, rawResult.getBarcodeFormat().toString());

        try {
            // Example: for scanned text whose query is titleId=42 and whose fragment is
            // page=12?seek=30, bookId becomes "42", page "12" and seek "30".
            Uri uri = Uri.parse(rawResult.getText());
            String parameters = uri.getQuery();
            String hash = uri.getEncodedFragment();

            String bookId = extract(parameters, "titleId");
            // extract returns an empty string when titleId is absent or the query is null, and
            // that case ends with the invalid-code message.
            if(bookId.equalsIgnoreCase("")){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("returnIntentData",getString(R.string.invalid_qr_code));
                setResult(RESULT_OK,returnIntent);
                finish();
            }

            // A titleId that is not an integer throws NumberFormatException, and the catch below
            // reports it as an invalid QR code.
            BookConfigHashModel book = new BookAllModelDataManager(this).selectBookConfigById(Integer.parseInt(bookId));

            // A null lookup means no stored book configuration has this id, reported with the
            // book_not_owned message.
            if(book == null){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("returnIntentData",getString(R.string.book_not_owned));
                setResult(RESULT_OK,returnIntent);
                finish();
            } else {
                if (hash != null) {
                    String page = extract(hash, "page");
                    String seek = extract(hash, "seek");

                    // Missing or non-numeric page or seek values fall back to 0.
                    int pageId = 0;
                    int seekAt = 0;

                    if (isNumeric(page)) {
                        pageId = Integer.parseInt(page);
                    }

                    if (isNumeric(seek)) {
                        seekAt = Integer.parseInt(seek);
                    }

                    KnowledgeApp.getInstance().putLastViewedBookId(Integer.parseInt(bookId));
                    Intent intent = new Intent(this, BookDetailPagingActivity.class);
                    intent.putExtra("bookId", Integer.parseInt(bookId));
                    intent.putExtra("pageId", pageId);
                    // seek is multiplied by 1000 before being passed, so 30 becomes 30000.
                    intent.putExtra("seek", seekAt*1000);
                    intent.putExtra("libSearchOrQRCode", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, BookDetailPagingActivity.class);
                    intent.putExtra("bookId", Integer.parseInt(bookId));
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, t.getMessage());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("returnIntentData",getString(R.string.invalid_qr_code));
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void checkPermissions(){
        ArrayList<String> permissionsList = new ArrayList<>();

        addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, android.Manifest.permission.CAMERA);

        // Only missing permissions are listed; if both are already granted the camera starts at
        // once.
        if (permissionsList.size() > 0) {
            Intent intent = PermissionActivity.makeIntent(this, permissionsList, R.string.permissions_message_camera, 0);
            startActivityForResult(intent, RC_PERMISSIONS);
        } else {
            initializeScannerView();
        }
    }

    private void initializeScannerView(){
        // Registers this activity to receive decoded scans in handleResult, then starts the
        // camera.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        cameraStarted = true;
    }

    /**
     * Util method to check if the string is numeric.
     */
    private boolean isNumeric(String str) {
        // Returns true only for a non-empty run of digits; a sign or decimal point fails, so "-3"
        // gives false.
        if (str.equals("") || str == null) {
            return false;
        }
        char[] data = str.toCharArray();
        for (char c : data) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one named value from a query or fragment string, returning an empty string when it is
     * absent or reading fails. For page it takes the text after "page=" up to the next "?", so
     * "page=12?seek=30" gives "12"; other names use the pattern name=value up to the next "&", so
     * the same string gives "30" for seek.
     */
    private String extract(String url, String parameterName) {
        String parameterValue = "";

        try {
            if (parameterName.equalsIgnoreCase("page")) {
                parameterValue = url.substring(url.indexOf(parameterName) + 5);
                if (parameterValue.contains("?")) {
                    parameterValue = parameterValue.substring(0, parameterValue.indexOf("?"));
                }
            } else {
                Pattern p = Pattern.compile(parameterName + "=([^&]+)");
                Matcher m = p.matcher(url);

                if (m.find()) {
                    parameterValue = m.group(1);
                }
            }
        } catch (Throwable t) {
            Log.w(String.format("failed to extract parameter %s from %s", parameterName, url), t);
        }

        return parameterValue;
    }

    /**
     * Adds the permission to the list only when it is not yet granted.
     */
    private void addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(permission);
    }

}
