/*
 * Keeps RetrievePref values as text in a properties file under the app's private files directory
 * and reads them back as boolean, int or string, falling back to each pref's default text. Every
 * put and get first records the Context it was given, because the file lookup, the loader and the
 * background writer all read that field. getProperties loads the file into the cache on first use
 * and merges in values already put. put changes the cache and, once a load has succeeded, rewrites
 * the whole file on a new thread. The file path is worked out once and reused.
 */
package com.solvoto.devel.preferences;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.solvoto.devel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Singleton preferences store backed by a properties file in the app's private storage; values are
 * kept as text and parsed again on each read.
 */
public class RetrievePreferencesManager implements PreferencesManager<RetrievePref> {

    private static RetrievePreferencesManager instance = null;

    protected RetrievePreferencesManager() {
    }

    /**
     * The same object comes back after the first call, so the cache, the loaded flag and the
     * remembered context are shared by all callers.
     */
    public static RetrievePreferencesManager getInstance() {
        if (instance == null) {
            instance = new RetrievePreferencesManager();
        }
        return instance;
    }

    @Override
    public void initializeData(Context context) {
        //doNothingInParticular
    }

    @Override
    public PreferencesManager put(RetrievePref pref, Object value, Context context) {
        // Stored in a field because getProperties and getRetrievePreferencesFile read it from
        // there. A later call with another context replaces it.
        this.context = context;

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){


        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){


        }


            if (pref == null || value == null) {
            throw new RuntimeException("pref or value is null");
        }

        Properties properties = getProperties();
        // Values are kept through toString, so Boolean.TRUE becomes "true" and Integer 7 becomes
        // "7", which the typed getters parse back.
        properties.put(pref.getKey(), value.toString());

        // Writing waits for a successful load, so a failed read does not replace the file's
        // contents with only the newly put values.
        if (loaded) {
            storeProperties();
        }
        return this;
    }

    /**
     * Each call starts its own thread. The synchronized block on the manager stops two writers
     * from interleaving in the file. Each thread writes whatever the cache holds when it runs.
     */
    private void storeProperties() {
        new Thread()
        {
            public void run () {
                try {
                    synchronized (RetrievePreferencesManager.this) {
                        FileOutputStream fos = new FileOutputStream(getRetrievePreferencesFile());
                        if (fos != null) {
                            try {
                                // Properties.store writes every entry, so the file is rewritten in
                                // full each time.
                                cache.store(fos, "");
                            } finally {
                                fos.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged and passed to the context when it is an
                    // ExceptionHandlingActivity, not to the caller of put().
                    Log.e(RetrievePreferencesManager.class.getSimpleName(), "Could not load properties", e);
                    if (context instanceof ExceptionHandlingActivity) {
                        ((ExceptionHandlingActivity) context).onException(e.getMessage(), e);
                    }
                }
            }
        }.start();
    }

    @Override
    public boolean getBoolean(RetrievePref pref, Context context) {
        this.context = context;
        // A pref declared with another type fails here before anything is read.
        if (pref.getType() != Boolean.class) {
            throw new RuntimeException("pref is not type Boolean");
        }

        boolean result;
        Properties prop = getProperties();
        if(!prop.containsKey(pref.getKey())){
            // A missing key falls back to the default text. Boolean.parseBoolean gives true only
            // for "true" in any case, so any other stored text, such as "1", reads as false.
            result = Boolean.parseBoolean(pref.getDefValue());
        } else {
            Object res = prop.get(pref.getKey());
            result = res == null ? Boolean.parseBoolean(pref.getDefValue()) : Boolean.parseBoolean(res.toString());
        }
        return result;
    }


    private Context context;
    private File propertiesFile = null;

    /**
     * Holds every value in memory. On each reload it is replaced by the freshly read Properties
     * with the old cache merged over it.
     */
    private Properties cache = new Properties();
    /**
     * Set by the first successful read. It gates writes in put and, together with a non-empty
     * cache, stops further reloads.
     */
    private boolean loaded = false;

    /**
     * Reloads from the file whenever the cache is empty or the last load failed, so an empty file
     * is read again on every call. On IOException the cache keeps only values put since, and is
     * not written until a load succeeds.
     */
    private Properties getProperties() {
        if (cache == null || cache.isEmpty() || !loaded) {
            Properties prop = new Properties();
            try {
                FileInputStream fis = new FileInputStream(getRetrievePreferencesFile());
                if (fis != null) {
                    try {
                        prop.load(fis);
                    } finally {
                        fis.close();
                    }
                    loaded = true;
                }
            } catch (IOException e) {
                Log.e(RetrievePreferencesManager.class.getSimpleName(), "Could not load properties", e);
                new ErrorDialogHelper(context).show("Permission Denied", e.getMessage(), e);
            }
            // Merging afterwards lets values put before the load win. For example, file a=1 and
            // cache a=2 give a=2.
            prop.putAll(cache);
            cache = prop;
        }

        return cache;
    }

    public class ErrorDialogHelper {


        public ErrorDialogHelper(Context context) {
        }

        public void show(final String title, final String message, final Throwable t) {

        }
    }

    @Override
    public int getInt(RetrievePref pref, Context context) {
        this.context = context;

        if (pref.getType() != Integer.class) {
            throw new RuntimeException("pref is not type Integer");
        }
        int result;

        Properties prop = getProperties();
        if(!prop.containsKey(pref.getKey())){
            // The stored text or the default must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException, for example on "abc".
            result = Integer.parseInt(pref.getDefValue());
        } else {
            Object res = prop.get(pref.getKey());
            result = res == null ? Integer.parseInt(pref.getDefValue()) : Integer.parseInt(res.toString());
        }
        return result;
    }

    @Override
    public String getString(RetrievePref pref, Context context) {
        this.context = context;

        if (pref.getType() != String.class) {
            throw new RuntimeException("pref is not type String");
        }
        String result;

        Properties prop = getProperties();
        if(!prop.containsKey(pref.getKey())){
            result = pref.getDefValue();
        } else {
            Object res = prop.get(pref.getKey());
            result = res == null ? pref.getDefValue() : res.toString();
        }
        return result;
    }

    private static final String FILE_NAME_PREFIX = "config";
    private static final String FILE_NAME_SUFFIX = ".properties";

    /**
     * Needs the context field to be set, since getFilesDir and getString read it.
     */
    private File getRetrievePreferencesFile() throws IOException {
        if (propertiesFile != null) {
            return propertiesFile;
        }
        final File root = context.getFilesDir();
        final File dir = new File(root,"com.solvoto.gen2");
        // mkdirs returns false when the directory already exists, so isDirectory tells an existing
        // directory apart from a failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new RuntimeException("Failed to store configuration");
        }

        String env = context.getString(R.string.guide_env).toLowerCase();
        String libId = Integer.toString(114);
        // libId is always "114" here, so getFilename takes its short form: an env resource of
        // "Prod" gives "prod-config.properties".
        String filename = getFilename(env, libId);

        File file = new File(dir, filename);

        file.getParentFile().mkdirs();

        // Creating an empty file means the first FileInputStream in getProperties finds a file. An
        // empty file loads as empty Properties and still sets loaded.
        if (!file.exists()) {
            boolean r = file.createNewFile();
            if (!r) {
                throw new RuntimeException("Failed to create required file.", new IOException(file.getAbsolutePath()));
            }
            if (!file.exists()) {
                throw new RuntimeException("Failed to access required file.", new IOException(file.getAbsolutePath()));
            }
        }

        // Remembering the file makes later calls skip the directory and file checks.
        return propertiesFile = file;
    }

    /**
     * Any other libId is put into the name: env "prod" with libId "7" gives
     * "prod-7-config.properties".
     */
    public String getFilename(String env, String libId) {
        String filename;
        if (libId.equalsIgnoreCase(Integer.toString(114))) {
            filename = String.format("%s-%s%s", env, FILE_NAME_PREFIX, FILE_NAME_SUFFIX);
        } else {
            filename = String.format("%s-%s-%s%s", env, libId, FILE_NAME_PREFIX, FILE_NAME_SUFFIX);
        }
        return filename;
    }

    public class ExceptionHandlingActivity extends AppCompatActivity {public void onException(final String toString, final Throwable e) {

        }}
}
