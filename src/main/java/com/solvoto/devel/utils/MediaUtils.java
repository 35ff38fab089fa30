/*
 * Copies the content behind content URIs into local files and maps file extensions to MIME types.
 * A plain URI is saved through a ContentResolver input stream. A virtual document is saved through
 * a typed asset stream, opened in a MIME type the provider offers. Both paths end in the shared
 * copy helper, which closes both streams itself. isVirtualFile tells the caller which save method
 * applies, and the save methods report success as a boolean and log failures instead of throwing.
 */
package com.solvoto.devel.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    /**
     * Tag for this class's log calls, using its fully qualified name.
     */
    private static final String LOG_TAG = MediaUtils.class.getName();

/******************************************************************************
 ******************** Helper Methods *****************************************
 ******************************************************************************/

    /**
     * Gets the mime-type string of the given file.
     */
    public static String getMimeType(String fileName) {
        String mimeType="";
        // Takes everything after the last dot. A name without a dot yields the whole name, so
        // "clip" is compared as the extension "clip".
        String fileExt=fileName.substring(fileName.lastIndexOf(".")+1);

        // Comparisons ignore case, so "PHOTO.JPG" maps to image/jpeg; an extension not listed here
        // leaves the result as the empty string.
        if("mov".compareToIgnoreCase(fileExt) == 0 || "moov".compareToIgnoreCase(fileExt) == 0 || "qt".compareToIgnoreCase(fileExt) == 0 )
            mimeType="video/quicktime";
        else if("mp4".compareToIgnoreCase(fileExt) == 0)
            mimeType="video/mp4";
        else if("3gp".compareToIgnoreCase(fileExt) == 0)
            mimeType="video/3gpp";
        else if("wmv".compareToIgnoreCase(fileExt) == 0)
            mimeType="video/x-ms-wmv";
        else if("png".compareToIgnoreCase(fileExt) == 0)
            mimeType="image/png";
        else if("bmp".compareToIgnoreCase(fileExt) == 0)
            mimeType="image/bmp";
        else if("jpg".compareToIgnoreCase(fileExt) == 0 || "jpeg".compareToIgnoreCase(fileExt) == 0)
            mimeType="image/jpeg";
        else if("pic".compareToIgnoreCase(fileExt) == 0 || "pict".compareToIgnoreCase(fileExt) == 0)
            mimeType="image/pict";
        else if("pdf".compareToIgnoreCase(fileExt) == 0)
            mimeType="application/pdf";
        else if("ppt".compareToIgnoreCase(fileExt) == 0 )
            mimeType="application/powerpoint";
        else if("doc".compareToIgnoreCase(fileExt) == 0 || "dot".compareToIgnoreCase(fileExt) == 0)
            mimeType="application/msword";
        else if("zip".compareToIgnoreCase(fileExt) == 0 || "zip".compareToIgnoreCase(fileExt) == 0)
            mimeType="application/octet-stream";

        return mimeType;
    }

/******************************************************************************
 ******************** Virtual Files ******************************************
 ******************************************************************************/

    /**
     * Determines whether the document at the given Uri is a virtual file.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isVirtualFile(Context context, Uri uri) {
        // The DocumentsContract calls below need KitKat, so earlier versions always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        boolean result = false;
        // A URI that is not a document URI is never treated as virtual.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Returns null, sometimes
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[] {
                    DocumentsContract.Document.COLUMN_FLAGS};
            // Only the flags column is requested.
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);

            // A null cursor or an empty result leaves the flags at 0, which reads as not virtual.
            int flags = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    flags = cursor.getInt(0);
                }
                cursor.close();
            }

            result =  ((flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0);
        }

        return result;
    }

    /**
     * Saves the full contents of a Virtual document.
     */
    public static boolean saveVirtualDocument(Context context, Uri uri, File file, String mimeFilter) {
        ContentResolver resolver = context.getContentResolver();

        boolean result = true;

        // Asks the provider which types matching mimeFilter it can stream the document as; if it
        // offers none, the document cannot be saved this way.
        String[] streamTypes = resolver.getStreamTypes(uri, mimeFilter);
        if (streamTypes == null || streamTypes.length < 1) {
            result = false;
        }
        else {
            AssetFileDescriptor fileDescriptor = null;
            InputStream in = null;
            try {
                // The first type the provider offers is used.
                fileDescriptor = resolver.openTypedAssetFileDescriptor(uri, streamTypes[0], null);
                in = fileDescriptor.createInputStream();
                // Both streams are handed to copy, which closes them whether the copy succeeds or
                // fails.
                FileOutputStream out = new FileOutputStream(file);
                // A failure to open either stream, or to read or write while copying, sets result
                // to false.
                copy(in, out);
            } catch (IOException e) {
                LogUtils.d(LOG_TAG, e.getMessage());
                closeQuietly(in);
                // On failure the descriptor is closed separately from the stream created from it.
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
                result = false;
            }
        }

        return result;
    }

/******************************************************************************
 ******************** Local Files ********************************************
 ******************************************************************************/

    /**
     * Saves the contents of a Uri to the given file.
     */
    public static boolean saveUri(Context context, Uri uri, File file) {
        InputStream in = null;
        FileOutputStream out = null;
        // Open stream for content Uri
        try {
            // Creates the target file if it is absent; an existing file is kept and then
            // overwritten by the output stream below.
            file.createNewFile();

            ContentResolver contentResolver = context.getContentResolver();
            in = contentResolver.openInputStream(uri);
            // Opening a FileOutputStream truncates any existing contents.
            out = new FileOutputStream(file);
            copy(in, out);
        } catch (Exception e) {
            // The logged path joins the files directory and the URI's last segment without a
            // separator between them.
            LogUtils.e(LOG_TAG, "unable to save the file: " + context.getFilesDir().getAbsolutePath() +
                    uri.getLastPathSegment(), e);
            // Nothing, or only part, was saved when the source or the target could not be opened,
            // or when reading or writing failed while copying.
            if (out == null || e instanceof IOException) {
                closeQuietly(in);
                return false;
            }
        }
        // True is returned unless opening the source or the target, or a read or write while
        // copying, failed above.
        return true;
    }


/******************************************************************************
 ******************** Helper Methods *****************************************
 ******************************************************************************/

    /**
     * Copies contents of an InputStream to an OutputStream.
     */
    private static void copy(InputStream input,  FileOutputStream output) throws IOException {
        try {
            // Copies in 1 KB chunks, so a 2500-byte source takes reads of 1024, 1024 and 452
            // bytes.
            byte[] buffer = new byte[1024];
            int length;

            // At end of stream read returns -1, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer,0,length);
            }

            input.close();
            output.close();
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "unable to copy inputstream to outputstream", e);
            // The exception is rethrown after logging so that callers see the failure, and the
            // finally block still closes both streams.
            throw e;
        } finally {
            // Both streams are closed on every path, including when the exception is rethrown.
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is skipped and a failing close is ignored, so this can be called with streams that
        // were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
