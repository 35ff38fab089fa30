/*
 * Base activity. onCreate may turn on StrictMode logging, then inflates the subclass layout
 * through the setView hook, binds views, locks narrow screens to portrait and installs the
 * optional toolbar as action bar. setColors derives book or site colors, which subclasses read
 * back through the getters, and applies them to the status bar, toolbar, progress bar and task
 * header. Other helpers set up the shared WebSocket client and EventBus registration. They also
 * fetch a book's services and content and hand them to the onGetBookAll hook after any system
 * message, run a client check when an endpoint is reported deprecated, and create and show a
 * tutorial dialog.
 */
package com.solvoto.devel.activity.base;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.solvoto.devel.R;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3SystemService;
import com.solvoto.devel.communication.book.GetBookServicesAndContentRequest;
import com.solvoto.devel.communication.system.ClientCheckRequest;
import com.solvoto.devel.dialog.ServerErrorDialogFragment;
import com.solvoto.devel.dialog.SystemMessageDialogFragment;
import com.solvoto.devel.dialog.TutorialFeatureDialogFragment;
import com.solvoto.devel.helper.BookHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Optional in the layout; ButterKnife leaves it null when the id is missing, which is why
     * every use is null-checked.
     */
    @Nullable
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Null when the layout has no toolbar; setTitle then does nothing, and callers of getToolbar
     * must check for null.
     */
    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Uses the base class name rather than getClass(), so every subclass logs under the same tag.
     */
    protected final String LOG_TAG = AbstractActivity.class.getSimpleName();
    /**
     * Read once in onCreate, so a subclass must set it before calling super.onCreate to get the
     * StrictMode policies.
     */
    protected boolean DEVELOPER_MODE = false;
    /**
     * The portrait lock on narrow screens applies unless a subclass clears this before
     * super.onCreate.
     */
    protected boolean lockOrientation = true;

    /**
     * All zero until setColors runs, and bookColorSelected is only assigned when a positive book
     * id is given.
     */
    protected int bookColor, bookColorSelected, bookColorDarkTint, bookColorLightTint;
    protected boolean postponeRegistrationCheck;
    protected boolean tutorialsVisible = false;

    /**
     * Created once by initTutorials and shown by showTutorials; while it is null, showTutorials
     * does nothing.
     */
    private TutorialFeatureDialogFragment dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (DEVELOPER_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedClosableObjects()
                    .detectActivityLeaks()
                    .detectLeakedRegistrationObjects()
                    .penaltyLog()
                    .build());
        }

        // The content view must exist before ButterKnife.bind looks views up in it; subclasses
        // override setView to supply their own layout.
        setView();
        ButterKnife.bind(this);

        // Only allow devices with a smallest width of at least 600dp to autorotate.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600 && lockOrientation) {
            // E.g. a phone with a smallest width of 360dp is held in portrait, while a 600dp
            // tablet is left unlocked here.
            setLockOrientation();
        }

        // The action bar's own title is off because titles go straight to the toolbar through the
        // setTitle override; the up arrow stays hidden until showBackButton.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            KeyboardUtils.closeKeyboardIfShown(this);
            // Calls the framework back handling directly, so a subclass override of onBackPressed
            // is not consulted; subclasses that want their own up behaviour override this method.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setLockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setView() {
        setContentView(R.layout.library_base);
    }

    /**
     * A positive book id picks that book's colors; zero or a negative id falls back to the site
     * colors from the app singleton, e.g. setColors(0) on a screen not tied to a book.
     */
    protected void setColors(int bookId) {
        if (bookId > 0) {
            bookColor = ColorHelper.getColor(this, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
            bookColorSelected = ColorHelper.getColor(this, bookId, RetrieveColor.RetrieveColorType.BOOK).getLightBackgroundColor();
            bookColorDarkTint = ColorHelper.applyDarkTint(this, bookId);
            bookColorLightTint = ColorHelper.applyLightTint(this, bookId);
            AppUtils.changeStatusBarColor(this, ColorHelper.applyDarkTint(this, bookId));
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
            }

        } else {
            bookColor = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
            bookColorDarkTint = ColorHelper.applyDarkTint(this, KnowledgeApp.getInstance().getSiteId());
            bookColorLightTint = ColorHelper.applyLightTint(this, KnowledgeApp.getInstance().getSiteId());
            AppUtils.changeStatusBarColor(this, ColorHelper.applyDarkTint(this, KnowledgeApp.getInstance().getSiteId()));
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
            }
        }
        setUpTaskDescription(bookColor);
        // Applied again after either branch, using the stored dark tint, which is the same value
        // the branch computed.
        AppUtils.changeStatusBarColor(this, bookColorDarkTint);
        if (getToolbar() != null) {
            setSupportActionBar(toolbar);
            getToolbar().setBackgroundColor(bookColor);
        }
    }

    /**
     * If the client is not initialized, this call only initializes and connects, with no
     * subscription; a later call finds it initialized and subscribes to alerts with 0.
     */
    protected void loadSocketsForAlerts() {
        if (!WebSocketClient.getInstance().isInitialized()) {
            if (WebSocketClient.getInstance().initialize(this)) {
                WebSocketClient.getInstance().connect();
            }
        }
        else {
            WebSocketClient.getInstance().subscribeToAlerts(0);
        }

        // EventBus throws if the same subscriber registers twice, so the check lets this method be
        // called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Same split as loadSocketsForAlerts: the first call only connects, and the book and alert
     * subscriptions happen on a call made once the client is initialized.
     */
    protected void loadSocketsForBook(int bookId) {
        if (!WebSocketClient.getInstance().isInitialized()) {
            if (WebSocketClient.getInstance().initialize(this)) {
                WebSocketClient.getInstance().connect();
            }
        } else {
            WebSocketClient.getInstance().subscribeToBook(bookId);
            // In act-as-site mode, alerts are subscribed with 0, the value loadSocketsForAlerts
            // uses, instead of the book id.
            if (KnowledgeApp.getInstance().isActAsSite()) {
                WebSocketClient.getInstance().subscribeToAlerts(0);
            }
            else {
                WebSocketClient.getInstance().subscribeToAlerts(bookId);
            }
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showProgressBar() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showServerErrorDialog(APIError apiError) {
        ServerErrorDialogFragment.newInstance(apiError).show(this.getSupportFragmentManager(), ServerErrorDialogFragment.DIALOG_TAG);
    }

    /**
     * Does not call super, so only the toolbar shows the title; without a toolbar the title is
     * dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * On Lollipop and later, sets the recent-apps header color without overriding the label or
     * icon; older versions do nothing.
     */
    public void setUpTaskDescription(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taksDesc =  new ActivityManager.TaskDescription (null, null, colorId);
            setTaskDescription(taksDesc);
        }
    }

    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Used to test the connection.
     *
     * @return true if online otherwise offline.
     */
    public boolean isOnline() {
        try {
            final ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // Online only when an active network exists and is both available and connected; any
            // exception is logged and treated as offline.
            if (networkInfo != null
                    && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v(this.getClass().getName(), e.toString());
            return false;
        }
    }

    /**
     * The OK action finishes the activity, so the screen closes instead of retrying.
     */
    public void showOfflineSnackbar() {
        Snackbar snackbar = Snackbar.with(this)
                .text(getString(R.string.network_no_internet))
                .actionLabel(getString(R.string.button_ok))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        finish();
                    }
                });
        SnackbarManager.show(snackbar, this);
    }

    /**
     * Empty hook that getBookAllData calls with the fetched model; subclasses override it to use
     * the data.
     */
    protected void onGetBookAll(BookAllModel model) {

    }

    public int getBookColor() {
        return bookColor;
    }

    public int getBookColorSelected() {
        return bookColorSelected;
    }

    public int getBookColorDarkTint() {
        return bookColorDarkTint;
    }

    public int getBookColorLightTint() {
        return bookColorLightTint;
    }

    /**
     * Each callback posts its view and dialog work through runOnUiThread before touching the UI.
     */
    protected void getBookAllData(final int bookId) {
        LogUtils.d(getClass().getSimpleName(), "getBookAllData()");
        GetBookServicesAndContentRequest getBookAllRequest = BookHelper.buildRequest(this, bookId);

        V3BookService.getInstance(this).getBookServicesAndContent(getBookAllRequest, new V3BookService.BookServicesAndContentListener() {
            @Override
            public void onBookServicesAndContentError(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        showServerErrorDialog(apiError);
                    }
                });
            }

            @Override
            public void onBookServicesAndContent(final BookAllModel model) {
                // save book id
                KnowledgeApp.getInstance().putLastViewedBookId(bookId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.getSystemMessage() != null) {
                            // Show system message, then hand over the book data.
                            SystemMessageDialogFragment dialogFragment = SystemMessageDialogFragment.newInstance(model.getSystemMessage());
                            dialogFragment.setListener(new SystemMessageDialogFragment.SystemMessageListener() {
                                @Override
                                public void onSystemMessageContinue() {
                                    KnowledgeApp.getInstance().putLastViewedBookId(bookId);
                                    onGetBookAll(model);
                                }
                            });
                            dialogFragment.show(getSupportFragmentManager(), SystemMessageDialogFragment.DIALOG_TAG);
                        } else {
                            onGetBookAll(model);
                        }
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                // A deprecated endpoint starts a client check, whose message dialog informs the
                // user; onGetBookAll is not called in this case.
                performClientCheck();
            }

            @Override
            public void onInvalidSession() {

            }
        });
    }

    /**
     * Builds the request from the stored session id, device id and platform, an OS string of the
     * form release (device name), and fixed client version and v fields.
     */
    public void performClientCheck() {
        ClientCheckRequest clientCheckRequest = new ClientCheckRequest();
        clientCheckRequest.setSessionId(DatabaseService.getSessionId(this));
        clientCheckRequest.setDeviceUid(Utils.getDeviceUId(this));
        clientCheckRequest.setPlatform(PlatformType.ANDROID);
        clientCheckRequest.setOsVersion(android.os.Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");
        clientCheckRequest.setClientVersion("9.17");
        clientCheckRequest.setV("2");

        V3SystemService.getInstance(this).clientCheck(clientCheckRequest, new V3SystemService.ClientCheckListener() {
            @Override
            public void onClientCheck(final SystemMessageModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null model means there is no message: nothing is shown and the
                        // progress bar is left as it is.
                        if (model != null) {
                            hideProgressBar();
                            SystemMessageDialogFragment
                                    .newInstance(model)
                                    .show(getSupportFragmentManager(), SystemMessageDialogFragment.DIALOG_TAG);
                        }
                    }
                });
            }

            @Override
            public void onClientCheckFailed(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        showServerErrorDialog(apiError);
                    }
                });
            }
        });
    }

    /**
     * Does nothing before initTutorials or while tutorialsVisible is set; state loss is allowed so
     * the dialog can be added from callbacks after state was saved.
     */
    public void showTutorials() {
        if (null != dialog && !tutorialsVisible) {
            tutorialsVisible = true;
            getSupportFragmentManager().beginTransaction().add(dialog, TutorialFeatureDialogFragment.DIALOG_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Only the first call builds the dialog; later calls, even with another book or list, keep the
     * first dialog and its listener.
     */
    public void initTutorials(int bookId, TutorialListModel tutorialModelList, TutorialFeatureDialogFragment.TutorialFeatureVisibleListener listener) {
        if (null == dialog) {
            dialog = TutorialFeatureDialogFragment.newInstance(tutorialModelList, bookId);
            dialog.setListener(listener);
        }
    }
}
