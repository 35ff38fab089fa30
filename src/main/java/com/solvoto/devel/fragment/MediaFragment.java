/*
 * Lets a fragment attach media by capturing a photo, recording a video, picking an image, video or
 * file, or receiving a stored attachment, and hands each result to the subclass as an Attachment
 * through handleMediaAttachment. Each launcher first checks runtime permissions. If any are
 * missing it starts PermissionActivity, and when that returns with RC_PERMISSIONS,
 * onActivityResult replays the launcher named by the "requestType" extra. Launchers record the
 * output location in attachmentPath and fileUri, which onSaveInstanceState and onCreate carry
 * across recreation so the result handler can still find the captured file. Picked content is
 * copied into app-private storage before an Attachment is built, and videos also get a thumbnail
 * saved as a PNG.
 */
package com.solvoto.devel.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.video.RecordVideoActivity;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.singleton.AnalyticsTracker;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public abstract class MediaFragment extends AbstractFragment {
    private final String LOG_TAG = MediaFragment.class.getName();

    /**
     * Path of the current media file, reset to "" when a launcher starts. Camera outputs store it
     * as "file:" plus the absolute path, and picked content as the plain path of the private copy.
     * sendMessageToPreview takes the attachment name from the text after its last "/".
     */
    protected String attachmentPath;
    /**
     * Uri of the current media file. Camera outputs use a file Uri, or from Android N a
     * FileProvider content Uri; picked content uses a file Uri of the private copy.
     */
    protected Uri fileUri;
    /**
     * Set to the current time in milliseconds just before each built attachment is handed to
     * handleMediaAttachment.
     */
    protected long timestamp;
    protected String mimeType;
    protected AttachmentTypeEnum attachmentTypeEnum;
    /**
     * Stored by cameraIntentVideo so the video launch can be replayed with the same options after
     * permissions are granted.
     */
    private boolean frontCamera;
    private boolean startImmediately;
    /**
     * These codes serve three roles: activity request codes, permission request codes in
     * onRequestPermissionsResult, and the "requestType" value that PermissionActivity returns so
     * the matching launcher can be replayed.
     */
    protected final int RECORD_VIDEO = 1;
    protected final int CAPTURE_IMAGE = 2;
    protected final int SELECT_VIDEO = 3;
    protected final int SELECT_IMAGE = 4;
    protected final int SELECT_FILE = 5;
    protected final int SELECT_STORAGE = 6;

    /**
     * Request code for PermissionActivity, distinct from the media codes 1 to 6.
     */
    protected final int RC_PERMISSIONS = 99;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values written by onSaveInstanceState under the same keys, so a capture
        // started before recreation still resolves to its output file.
        if(savedInstanceState != null) {
            attachmentPath = savedInstanceState.getString("attachmentPath");
            fileUri = savedInstanceState.getParcelable("uriData");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving the current state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE){
                processIntentData(getContext(), data, AttachmentTypeEnum.IMAGE);
            } else if (requestCode == SELECT_VIDEO) {
                processIntentData(getContext(), data, AttachmentTypeEnum.VIDEO);
            } else if (requestCode == CAPTURE_IMAGE) {
                onImageCaptured();
            } else if (requestCode == RECORD_VIDEO) {
                onVideoRecorded();
            } else if (requestCode == SELECT_FILE) {
                processIntentData(getContext(), data, AttachmentTypeEnum.FILE);
            } else if (requestCode == SELECT_STORAGE) {
                processStorageIntentData(data);
            } else if(requestCode == RC_PERMISSIONS) {
                // The extra carries the media request code given to PermissionActivity.makeIntent.
                // The default 0 matches no branch, so nothing is replayed. Each replayed launcher
                // checks permissions again before starting.
                int requestType = data.getIntExtra("requestType",0);
                if(requestType == CAPTURE_IMAGE) {
                    cameraIntentPhoto();
                } else if(requestType == RECORD_VIDEO) {
                    // A title passed to the three-argument overload is not stored, so the replay
                    // runs without one.
                    cameraIntentVideo(frontCamera, startImmediately);
                } else if (requestType == SELECT_VIDEO) {
                    videoChooserIntent();
                } else if (requestType == SELECT_IMAGE) {
                    photoChooserIntent();
                } else if (requestType == SELECT_FILE) {
                    attachmentChooserIntent();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Handles only the video, photo and video-picker codes, and only when the first permission
        // in the result was granted; other codes and denials do nothing.
        switch(requestCode) {
            case RECORD_VIDEO:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraIntentVideo(frontCamera, startImmediately);
                }
                break;
            }
            case CAPTURE_IMAGE:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraIntentPhoto();
                }
                break;
            }
            case SELECT_VIDEO: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    videoChooserIntent();
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the output location; the mime type and attachment type are set again when the
        // result arrives.
        outState.putString("attachmentPath", attachmentPath);
        outState.putParcelable("uriData", fileUri);
    }

    private void onVideoRecorded() {
        try {
            // Relies on attachmentPath set by getOutputMediaFile when the recording started. An
            // empty mime result falls back to "video/mp4".
            mimeType = MediaUtils.getMimeType(attachmentPath);
            if(mimeType.equalsIgnoreCase("")) {
                mimeType = "video/mp4";
            }
            attachmentTypeEnum = AttachmentTypeEnum.VIDEO;
            sendMessageToPreview();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "exception occurred in onVideoRecorded", e);
        }
    }

    private void onImageCaptured() {
        try {
            // Same flow as onVideoRecorded, with "image/jpeg" as the fallback mime type.
            mimeType = MediaUtils.getMimeType(attachmentPath);
            if (mimeType.equalsIgnoreCase("")) {
                mimeType = "image/jpeg";
            }
            attachmentTypeEnum = AttachmentTypeEnum.IMAGE;
            sendMessageToPreview();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "exception occurred in onImageCaptured", e);
        }
    }


    /**
     * Returns true after starting PermissionActivity for just the missing ones among storage
     * writing, camera and audio recording, and false when all three are granted, which is the
     * caller's signal to proceed. For example, with only camera missing, the list holds one entry
     * and PermissionActivity later echoes requestType back to onActivityResult.
     */
    protected boolean checkCameraPermission(Activity context, int requestType) {
        boolean permissionsRequired = true;
        ArrayList<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.CAMERA);
        addPermission(permissionsList, Manifest.permission.RECORD_AUDIO);
        if(permissionsList.size() > 0) {
            Intent intent = PermissionActivity.makeIntent(context, permissionsList,
                    R.string.permissions_message_camera, requestType);
            startActivityForResult(intent, RC_PERMISSIONS);
        } else {
            permissionsRequired = false;
        }
        return permissionsRequired;
    }

    /**
     * Same contract as checkCameraPermission, but only for external storage writing and with the
     * storage explanation message.
     */
    protected boolean checkStoragePermission(Activity context, int requestType) {
        boolean permissionsRequired = true;
        ArrayList<String> permissionsList = new ArrayList<String>();
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionsList.size() > 0) {
            Intent intent = PermissionActivity.makeIntent(context, permissionsList,
                    R.string.permissions_message_storage, requestType);
            startActivityForResult(intent, RC_PERMISSIONS);
        } else {
            permissionsRequired = false;
        }
        return permissionsRequired;
    }

    /**
     * Copies the picked content into the app's private files directory and builds an attachment
     * from the copy. Nothing happens when the intent has no data Uri or the query returns no
     * cursor.
     */
    private void processIntentData(Context context, Intent data, AttachmentTypeEnum typeEnum) {
            // Cleared first so that after a failed copy no earlier path remains in the field.
            attachmentPath = "";
            if (data.getData() != null) {
                Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Reads the display name from the first row and keeps only the text after the
                    // last path separator, so the copy is placed directly in the files directory.
                    String filename = FilenameUtils.getName(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));

                    Uri resultUri = data.getData();
                    // When the name has no extension, one is taken from the Uri text or else
                    // defaulted by type. For example, a FILE named "scan" becomes "scan.pdf", an
                    // IMAGE "scan.jpeg" and a VIDEO "scan.mp4". Any other type shows the
                    // unsupported message and stops.
                    if(TextUtils.isEmpty(FilenameUtils.getExtension(filename))) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(resultUri.toString());
                        if(!TextUtils.isEmpty(extension)) {
                            filename = filename.concat(".").concat(extension);
                        } else if (TextUtils.isEmpty(extension) && AttachmentTypeEnum.FILE == typeEnum) {
                            filename = filename.concat(".pdf");
                        } else if (TextUtils.isEmpty(extension) && AttachmentTypeEnum.IMAGE == typeEnum) {
                            filename = filename.concat(".jpeg");
                        } else if (TextUtils.isEmpty(extension) && AttachmentTypeEnum.VIDEO == typeEnum) {
                            filename = filename.concat(".mp4");
                        } else {
                            Toast.makeText(getContext(), getString(R.string.media_footer_attachment_not_supported), Toast.LENGTH_LONG).show();
                            cursor.close();
                            return;
                        }
                    }
                    File tempFile = new File(getActivity().getFilesDir().getAbsolutePath(), filename);
                    boolean result;
                    // Virtual documents are saved through saveVirtualDocument with a mime type
                    // taken from the final filename; other Uris are copied with saveUri.
                    if(MediaUtils.isVirtualFile(getContext(), resultUri)) {
                        result = MediaUtils.saveVirtualDocument(context, resultUri, tempFile, MediaUtils.getMimeType(filename));
                    } else {
                        result = MediaUtils.saveUri(getContext(), resultUri, tempFile);
                    }
                    // On success the attachment points at the private copy, while the mime type is
                    // the one the resolver reports for the original Uri.
                    if (result) {
                        fileUri = Uri.fromFile(tempFile);
                        attachmentPath = fileUri.getPath();
                        mimeType = getActivity().getContentResolver().getType(resultUri);
                        attachmentTypeEnum = typeEnum;
                        sendMessageToPreview();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.media_footer_attachment_not_supported), Toast.LENGTH_LONG).show();
                    }
                    // The cursor is closed on both the success and failure paths, and the
                    // unsupported-extension branch closes it before returning.
                    cursor.close();
                }
            }
    }

    /**
     * Handles a result that refers to an already stored item. The bookId and attachmentId extras,
     * each defaulting to 0, are reported to analytics, and an Attachment carrying only the id is
     * passed on, with no path, type or Uri.
     */
    private void processStorageIntentData(Intent data) {
        int bookId = data.getIntExtra("bookId", 0);
        int attachmentId = data.getIntExtra("attachmentId", 0);
        AnalyticsTracker.getInstance(getContext()).storageInsertItem(bookId, attachmentId);
        Attachment attachment = new Attachment();
        attachment.setId(attachmentId);
        handleMediaAttachment(attachment);
    }

    /**
     * Receives every attachment produced here, from sendMessageToPreview and
     * processStorageIntentData.
     */
    public abstract void handleMediaAttachment(Attachment attachment);

    protected void cameraIntentVideo(boolean frontCamera, boolean startImmediately) {
        cameraIntentVideo(frontCamera, startImmediately, null);
    }

    /**
     * Launches RecordVideoActivity writing to a new VID_ file in the public Pictures "Retrieve"
     * directory. If permissions are missing, it only starts the permission request and the launch
     * is replayed later.
     */
    protected void cameraIntentVideo(boolean frontCamera, boolean startImmediately, String title) {
        attachmentPath = "";
        this.frontCamera = frontCamera;
        this.startImmediately = startImmediately;
        if(!checkCameraPermission(getActivity(), RECORD_VIDEO)) {
            // getOutputMediaFile also sets attachmentPath as a side effect, and onVideoRecorded
            // needs that value.
            fileUri = getOutputMediaFileUri(RECORD_VIDEO, null);
            String filePath = fileUri.getPath();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent recordVideoIntent = RecordVideoActivity.makeIntent(getContext(), title,
                        1280, 720, filePath, frontCamera, startImmediately);
                startActivityForResult(recordVideoIntent, RECORD_VIDEO);
            } else {
                Intent recordVideoIntent = RecordVideoActivity.makeIntent(getContext(), title,
                        1280, 720, filePath, frontCamera, startImmediately);
                recordVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                recordVideoIntent.setDataAndType(fileUri, getActivity().getContentResolver().getType(fileUri));
                startActivityForResult(recordVideoIntent, RECORD_VIDEO);
            }
        }
    }

    /**
     * Asks a camera app to write the full image to fileUri through EXTRA_OUTPUT. The result intent
     * is not read; onImageCaptured uses the attachmentPath stored here instead.
     */
    protected void cameraIntentPhoto() {
        attachmentPath = "";
        if(!checkCameraPermission(getActivity(), CAPTURE_IMAGE)) {
            Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(CAPTURE_IMAGE, null);
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(captureImageIntent, CAPTURE_IMAGE);
        }
    }

    /**
     * Picker launchers need only storage permission. Videos and images use ACTION_PICK with a mime
     * filter.
     */
    protected void videoChooserIntent() {
        if(!checkStoragePermission(getActivity(), SELECT_VIDEO)) {
            Intent selectVideoIntent = new Intent();
            selectVideoIntent.setType("video/*");
            selectVideoIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(selectVideoIntent, SELECT_VIDEO);
        }
    }

    protected void photoChooserIntent() {
        if(!checkStoragePermission(getActivity(), SELECT_IMAGE)) {
            Intent selectImageIntent = new Intent();
            selectImageIntent.setType("image/*");
            selectImageIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(selectImageIntent, SELECT_IMAGE);
        }
    }

    /**
     * Content of any type is offered through ACTION_GET_CONTENT inside a system chooser.
     */
    protected void attachmentChooserIntent() {
        if(!checkStoragePermission(getActivity(), SELECT_FILE)) {
            Intent selectFileIntent = new Intent();
            selectFileIntent.setType("*/*");
            selectFileIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(selectFileIntent, "Select Attachment"),
                    SELECT_FILE);
        }
    }

    /**
     * Writes the bitmap as a PNG named IMG_ plus a yyyyMMdd_HHmmss stamp in the public Pictures
     * "Retrieve" directory. The File is returned even when writing failed, with the error only
     * logged. PNG is lossless, so the quality value 100 has no effect.
     */
    protected File saveBitmapImage(Bitmap image) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Retrieve");
        mediaStorageDir.mkdirs();
        File file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.d(LOG_TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            LogUtils.d(LOG_TAG, "Error accessing file: " + e.getMessage());
        }
        return(file);
    }

    /**
     * Deletes the file at the attachment Uri's path, and does nothing for a null attachment or a
     * null Uri.
     */
    public void removeAttachment(Attachment attachment) {
        if(attachment != null && attachment.getUri() != null) {
            File file = new File(attachment.getUri().getPath());
            file.delete();
        }
    }

    /**
     * Below Android N a file Uri is returned. From N a FileProvider content Uri is used, because
     * handing file Uris to other apps raises FileUriExposedException there.
     */
    private Uri getOutputMediaFileUri(int type, String name){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? Uri.fromFile(getOutputMediaFile(type, name))
                : FileProvider.getUriForFile(getContext(), "com.solvoto.site_114.provider", getOutputMediaFile(type, name));
    }

    /**
     * Builds the File object only and does not create the file. Returns null if the directory is
     * missing and cannot be created, or for a type other than CAPTURE_IMAGE, RECORD_VIDEO or
     * SELECT_FILE; in both cases attachmentPath is left unchanged.
     */
    private File getOutputMediaFile(int type, String name){
        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Retrieve");
        if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
            LogUtils.d(getClass().getSimpleName(), "Oops! Failed create Retrieve directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            if(type == CAPTURE_IMAGE){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if(type == RECORD_VIDEO){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            } else if(type == SELECT_FILE) {
                // SELECT_FILE keeps the given name's last extension with its dot, so "a.b.pdf"
                // gives ".pdf" and the file becomes the time stamp plus ".pdf".
                String extension = name.substring(name.lastIndexOf("."));
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + extension);
            } else {
                return mediaFile;
            }
            // Stored with a "file:" prefix so that Uri.parse in sendMessageToPreview yields a file
            // Uri whose path is the absolute path.
            attachmentPath = "file:" + mediaFile.getAbsolutePath();
        }
        return mediaFile;
    }

    private void addPermission(List<String> permissionsList, String permission) {
        // Only permissions not yet granted are added, so an empty list means all were granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
            permissionsList.add(permission);
        }
    }

    /**
     * Reads a frame from the local file at the Uri's path and scales it for the requested kind.
     * Returns null when the file cannot be opened or no frame is obtained. A time of -1 lets the
     * retriever choose a representative frame. Exceptions are logged or printed, and the retriever
     * and stream are released in finally.
     */
    public Bitmap createVideoThumbnail(Uri uri, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(uri.getPath());
            retriever.setDataSource(inputStream.getFD());
            bitmap = retriever.getFrameAtTime(-1);
        }
        catch (IllegalArgumentException ex) {
            LogUtils.e(LOG_TAG, "MESSAGE: " + ex.getMessage());
        }
        catch (RuntimeException ex) {
            LogUtils.e(LOG_TAG, "MESSAGE: " + ex.getMessage());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                retriever.release();
            }
            catch (RuntimeException | IOException ex) {
                LogUtils.e(LOG_TAG, "MESSAGE: " + ex.getMessage());
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    LogUtils.e(LOG_TAG, "MESSAGE: " + ex.getMessage());
                }
            }
        }

        if (bitmap == null){
            return null;
        }

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // MINI_KIND scales the frame so its longer side is at most 512 while keeping the
            // aspect ratio. For example, 1280x720 gives a scale of 0.4 and a 512x288 bitmap.
            // Smaller frames stay unchanged.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // MICRO_KIND crops and scales to 96x96 and recycles the full frame. Other kinds return
            // the frame as read.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }


    /**
     * Builds the attachment from the shared fields set by the capture or pick handler and hands it
     * to the subclass.
     */
    private void sendMessageToPreview() {
        Attachment attachment = new Attachment();
        attachment.setPath(attachmentPath);
        attachment.setContentType(mimeType);
        attachment.setType(attachmentTypeEnum);
        attachment.setUri(fileUri);
        attachment.setName(attachmentPath.substring(attachmentPath.lastIndexOf("/") + 1));


        // When fileUri's path is not a readable file, as for a FileProvider content Uri, the first
        // attempt yields null. The thumbnail is then retried with attachmentPath parsed as a Uri,
        // and the attachment switches to that file Uri and its path.
        if(attachment.getPath().endsWith(".mp4")) {
            Bitmap thumbnail = createVideoThumbnail(fileUri, MediaStore.Images.Thumbnails.MINI_KIND);
            if(thumbnail == null) {
                Uri localUri = Uri.parse(attachmentPath);
                thumbnail = createVideoThumbnail(localUri, MediaStore.Images.Thumbnails.MINI_KIND);
                attachment.setUri(localUri);
                attachment.setPath(localUri.getPath());
            }
            // If no frame was obtained, the thumbnail path is set to the video path itself.
            if(thumbnail != null) {
                File file = saveBitmapImage(thumbnail);
                Uri thumbnailUrl = Uri.fromFile(file);
                attachment.setVideoThumbnailPath(thumbnailUrl.getPath());
            } else {
                attachment.setVideoThumbnailPath(attachmentPath);
            }

        }
        // MediaUploadFragment displays this value as the upload time.
        timestamp = System.currentTimeMillis();
        handleMediaAttachment(attachment);
    }
}
