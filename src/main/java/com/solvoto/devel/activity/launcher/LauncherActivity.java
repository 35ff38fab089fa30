/*
 * Runs the app's startup sequence: it fetches the site summary, applies the site colour and logo,
 * loads registration info, lets HockeyApp report earlier crashes, and then routes the user.
 * Routing depends on whether a user id is stored and whether the app acts as a site. It may open a
 * shortcut or deep-linked book, show the library home or the registration screen, start
 * LoginActivity for a result, or register for push messaging and log in once a GCM_TOKEN event
 * arrives. Each network call reports to a listener whose follow-up runs on the UI thread, and the
 * intentAction, uriData and mFoundCrashes state is shared across these steps.
 */
package com.solvoto.devel.activity.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.profile.SiteProfileFieldRegistrationActivity;
import com.solvoto.devel.apiv3Services.V3AccountService;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.account.LoginRequest;
import com.solvoto.devel.communication.book.GetBookServicesAndContentRequest;
import com.solvoto.devel.communication.library.GetLibraryShelvesRequest;
import com.solvoto.devel.communication.library.PostLibraryShelvesRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.ShelfDataManager;
import com.solvoto.devel.dataManagers.library.ShelvesDataManager;
import com.solvoto.devel.dataManagers.site.SiteDataManger;
import com.solvoto.devel.dialog.SystemMessageDialogFragment;
import com.solvoto.devel.helper.BookHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.library.LibraryBookModel;
import com.solvoto.devel.model.library.LibraryShelfModel;
import com.solvoto.devel.model.session.PlatformType;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.model.site.RegistrationConfigModel;
import com.solvoto.devel.model.site.SiteFeatureListModel;
import com.solvoto.devel.model.site.SiteSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.notifications.GcmRegistrationIntentService;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.PersistentUtils;
import com.solvoto.devel.utils.Utils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.objects.CrashManagerUserInput;
import net.hockeyapp.android.objects.CrashMetaData;
import net.hockeyapp.android.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Entry screen with no data of its own beyond the launch state below. Most paths end by starting
 * another activity and calling finish(); failures hide the progress layout and show a server error
 * dialog instead.
 */
public class LauncherActivity extends AbstractActivity {

	private static final String LOG_TAG = LauncherActivity.class.getName();
	
	/**
	 * Request code for every LoginActivity launch here. onActivityResult treats RESULT_OK as
	 * signed in and continues with getLibrary, and RESULT_CANCELED as a reason to finish.
	 */
	private final int RC_SIGN_IN = 1;
	/**
	 * Zero means no shortcut. processAuthentication treats only values above zero as a book to
	 * open, and only in act-as-site mode.
	 */
	private int shortcutBookId; //Received when a user selects a shortcut
	/**
	 * Progress dialog shown while signing in. It is kept so login callbacks and onDestroy can
	 * dismiss it, and it is set to null once dismissed.
	 */
	private MaterialDialog signInDialog;
	/**
	 * Copy of the intent's intentAction extra; ACTION_VIEW means a deep link whose URI is in the
	 * uriData extra. handleDeepLinking clears it after handing the link to LoginActivity.
	 */
	private String intentAction;
	/**
	 * Set by HockeyCrashManagerListener when earlier crashes are found. The delayed task in
	 * waitForCrashReports then skips authentication and leaves it to the listener's callbacks.
	 */
	private boolean mFoundCrashes;

	/**
	 * Shown while registration info loads, and hidden once library or book data arrives or any
	 * request fails.
	 */
	@BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
    @BindView(R.id.progress_bar)
	ProgressBar progressBar;
	@BindView(R.id.logo_image)
    ImageView logoImage;
	
	
	public LauncherActivity() {
	}

	/**
	 * Creates an intent to pass activity specific parameters through the Bundle
	 *
	 * @param context
	 * @param shortcutBookId id of the book selected through a shortcut
	 * @return the launcher intent
	 */
	public static Intent makeIntent(Context context, int shortcutBookId) {
		Intent intent = new Intent(context, LauncherActivity.class);
		// onCreate reads this key back with a default of 0, so an intent without it means no
		// shortcut.
		intent.putExtra("android.intent.extra.SHORTCUT_BOOK_ID", shortcutBookId);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		shortcutBookId = intent.getIntExtra("android.intent.extra.SHORTCUT_BOOK_ID",0); //Set when a user selects a shortcut
		// ButterKnife fills the @BindView fields from the content view, so progressLayout,
		// progressBar and logoImage are null until this call.
		ButterKnife.bind(this);
		
		//Hide action bars
		if (getSupportActionBar() != null) getSupportActionBar().hide();
		if (getActionBar() != null) getActionBar().hide();
		
		// Being offline only shows a snackbar; startup still goes on to getSiteSummary, whose
		// failure callback shows the error dialog.
		if (!isOnline()) {
			showOfflineSnackbar();
		}

		// Starts the chain: site summary, then setupView, then getSiteRegistrationInfo, then
		// waitForCrashReports, then processAuthentication.
		getSiteSummary();
	}

    @Override
    protected void onResume() {
        // Each resume re-registers for events and with HockeyApp's CrashManager. The crash
        // listener holds this activity weakly, sets mFoundCrashes when earlier crashes exist, and
        // later resumes startup through processAuthentication.
        super.onResume();
        // The subscription lasts only from onResume to onPause, so onMessageEvent, and the login
        // it starts, runs only while this screen is in the foreground. The isRegistered check
        // prevents registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().register(this);
        }

		//Set up crash handling.
		CrashManager.register(this, Util.getAppIdentifier(getApplicationContext()), new HockeyCrashManagerListener(this));
	}

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the sign-in dialog is closed while its window still
        // exists.
        dismissSignInDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().unregister(this);
        }

        UpdateManager.unregister();
    }

	@Override
	public void onNewIntent(Intent intent) {
		LogUtils.d(LOG_TAG,"onNewIntent called");
		
		// The extra is read from the new intent, but only the else branch stores that intent.
		// processAuthentication and processShelves later read getIntent(), so an intent that is
		// not a deep link replaces the old one for them.
		intentAction = intent.getStringExtra("intentAction");
		// In act-as-site mode an ACTION_VIEW deep link is handled at once instead of waiting for
		// the startup chain.
		if (KnowledgeApp.getInstance().isActAsSite() && intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
			handleDeepLinking(intent.getStringExtra("uriData"));
		} else {
			setIntent(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
			LogUtils.d(LOG_TAG, "RC_SIGN_IN received");
			
			getLibrary();
		} else if (requestCode == RC_SIGN_IN && resultCode == RESULT_CANCELED) {
			// Cancelling login finishes the launcher, so no further startup step runs.
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void setView() {
		// Resets the last viewed book whenever the launcher lays out its view;
		// launchBookDetailsActivity sets it again when a book is opened.
		KnowledgeApp.getInstance().putLastViewedBookId(0);

		setContentView(R.layout.activity_launcher);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction event) {
        // Only GCM_TOKEN events are handled. The token from the bundle, which is null if the key
        // is absent, is sent as the device messaging token in login.
        if (EventBusActionType.GCM_TOKEN.equals(event.getType())) {
            String gcmToken = event.getBundle().getString("gcmToken");

            login(gcmToken);
        }
    }

	public void waitForCrashReports () {
		// new Handler() binds to the calling thread's looper. The call comes from a runOnUiThread
		// block in getSiteRegistrationInfo, so the task runs on the UI thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the crash listener found crashes during the 1000 ms wait, startup is left to
				// its onCrashesSent, onCrashesNotSent or onUserDeniedCrashes callbacks.
				if (!mFoundCrashes) {
					processAuthentication();
				}
			}
		// Wait before handling authentication so Hockey can report any crashes first.
		}, 1000);
	}	
	
	
	public void processAuthentication(){
		// Re-read from the current intent, which onNewIntent may have replaced.
		intentAction = getIntent().getStringExtra("intentAction");
		
		PreferencesManagerFactory.getAppInstance().initializeData(this);
		
		// A non-zero stored user id means an earlier login succeeded; 0 means nobody is signed in.
		// Example: user id 0 in act-as-app mode skips both site branches and reaches signIn.
		if (KnowledgeApp.getInstance().getCurrentAccountUserId() != 0) {
			if (KnowledgeApp.getInstance().isActAsSite() && shortcutBookId > 0) {
				//A user selected a shortcut from one of their favorite apps
				getBookAll(shortcutBookId);				
			} else {
				getLibrary();
			}
		} else if (KnowledgeApp.getInstance().isActAsSite()) {
			// Here no user is signed in and the app acts as a site. A deep link goes to
			// handleDeepLinking, which sends it on to LoginActivity because the stored user id is
			// 0.
			if (KnowledgeApp.getInstance().isActAsSite() && intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
				handleDeepLinking(getIntent().getStringExtra("uriData"));
			} else {
				//User hasn't logged in yet get new user to see if they want to register
				Intent intent = LoginActivity.makeIntent(this);
				startActivityForResult(intent, RC_SIGN_IN);
			}
		} else {
            // Act-as-app mode with no stored user signs in through push registration and login
            // instead of showing LoginActivity.
            signIn();
		}
	}
	
	public void setFoundCrashes(boolean foundCrashes) {
		mFoundCrashes = foundCrashes;
	}
	
	/**
	 * Runs after the library shelves load. In act-as-site mode a pending deep link comes first;
	 * otherwise the user goes to registration or home. Act-as-app mode never looks at intentAction
	 * here.
	 */
	private void processShelves() {
		if(KnowledgeApp.getInstance().isActAsSite()) {
			if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
				handleDeepLinking(getIntent().getStringExtra("uriData"));
			} else {
				checkSiteRegistration();
			}
		} else {
			checkSiteRegistration();
		}
	}

    private void checkSiteRegistration() {
        final boolean registrationIncomplete = KnowledgeApp.getInstance().isRegistrationIncomplete();

        if (registrationIncomplete) {
            //Get site registration information screen
            Intent intent = SiteProfileFieldRegistrationActivity.makeIntent(this);
            startActivity(intent);
        } else {
            Intent intent = HomePagingActivity.makeIntent(this);
            startActivity(intent);
        }

        // Both branches finish, which removes the launcher from the back stack, so Back from home
        // or registration does not return here.
        finish();
    }

	private void setupView(SiteSummaryModel summaryModel) {
		//Clear site colors and get site colors one more time
		setColors(0);
		
		// Reads back the background colour that getSiteSummary stored with ColorHelper.addColor
		// and tints the indeterminate spinner with it. SRC_IN keeps the drawable's shape and
		// replaces its colour.
		RetrieveColor r = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE);
		int color = r.getBackgroundColor();
		progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		
		
		// Picasso loads the logo asynchronously; a null or empty URL leaves the layout's default
		// image.
		if (!TextUtils.isEmpty(summaryModel.getLogoUrl())) {			
			Picasso.with(this)
			.load(summaryModel.getLogoUrl())
			.into(logoImage);
		}		
		
		// Registration info is requested only after the view is styled, which keeps the startup
		// steps in strict order.
		getSiteRegistrationInfo();
	}
	
	private void handleDeepLinking(String uriData) {
		// contains is called on uriData directly, so callers must pass a non-null string. A link
		// opens a book only when it mentions a title and a user is signed in; otherwise it goes to
		// LoginActivity.
		if (uriData.contains("title") && KnowledgeApp.getInstance().getCurrentAccountUserId() != 0) {
			Uri uri = Uri.parse(uriData);
			// A missing or non-numeric titleId becomes 0. Example: ?titleId=42 gives 42, while
			// ?titleId=abc gives 0 and the user lands on home.
			int bookId = parseBookId(uri.getQueryParameter("titleId"));
			BookAllModelDataManager manager = new BookAllModelDataManager(this);
			// If verifyBookConfig returns true for the id, the book is not fetched and home opens
			// instead. Only a non-zero id that fails that check goes through getBookAll to book
			// details.
			if (bookId == 0 || manager.verifyBookConfig(bookId)){
				Intent intent = HomePagingActivity.makeIntent(this);
				startActivity(intent);
				finish();
			} else {
				getBookAll(bookId);
			}
		} else {
			//Take user to login
			Intent deepLinkingIntent = LoginActivity.makeIntent(this, intentAction, uriData);
			startActivityForResult(deepLinkingIntent, RC_SIGN_IN);
			// Cleared so that when login returns OK and getLibrary reaches processShelves, the
			// same deep link is not handled a second time.
			intentAction = null;
		}
	}

	
	/**
	 * Gets the site and user book data and book content called based on if Retrieve is in Act as site or act as app run mode
	 */
	private void getLibrary() {
		// Act-as-site mode loads the whole library; act-as-app mode opens the single guide book
		// whose id KnowledgeApp holds.
		if(KnowledgeApp.getInstance().isActAsSite()) {
			getLibrarySummary();
		} else {
			int bookId = KnowledgeApp.getInstance().getGuideId();
			getBookAll(bookId);
		}
		
		
	}
	
	/**
	 * Launches book details view
	 * @param bookId
	 */
	private void launchBookDetailsActivity(int bookId) {
		// Recorded before the activity starts; setView resets it to 0 when the launcher opens
		// again.
		KnowledgeApp.getInstance().putLastViewedBookId(bookId);
		Intent intent = BookDetailPagingActivity.makeIntent(this, bookId);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Used when a library request reports an invalid session. A successful login returns through
	 * onActivityResult, which retries getLibrary.
	 */
	private void reLogin(){
		Intent logIn = LoginActivity.makeIntent(this);
		startActivityForResult(logIn, RC_SIGN_IN);
	}

	private static int parseBookId(String value) {
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so both yield 0, which callers treat as no book.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void dismissSignInDialog() {
		// runOnUiThread runs the block at once when already on the UI thread, so signIn dismisses
		// the old dialog before assigning a new one; from other threads the block is queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (signInDialog != null) {
					signInDialog.dismiss();
					// Setting the field to null makes repeated dismiss calls do nothing.
					signInDialog = null;
				}
			}
		});
	}

	/**
	 * Get site features from site
	 */
	private void getSiteFeatures() {
		// Fired together with getFullVersionOfLibrary after the shelves load. Success only
		// persists the features and does not hold up navigation.
		V3SiteService.getInstance(this).getSiteFeatures(new V3SiteService.SiteFeaturesListener() {
			@Override
			public void onSiteFeatures(final SiteFeatureListModel siteFeatureListModel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PersistentUtils.saveSiteFeatures(LauncherActivity.this, siteFeatureListModel);
					}
				});
			}

			@Override
			public void onSiteFeaturesFailed(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});
			}

            @Override
            public void onEndpointDeprecated() {
                // performClientCheck is inherited. Every service call in this class passes a
                // deprecated endpoint to it.
                performClientCheck();
            }
        });
	}
	
	/**
	 * Gets site title and logo url
	 */
	private void getSiteSummary() {
		V3SiteService.getInstance(this).getSiteSummary(new V3SiteService.GetSiteSummaryListener() {
			@Override
			public void onGetSiteSummary(final SiteSummaryModel summaryModel) {

				LauncherActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Site values are stored before setupView runs. setupView looks the colour
						// up by KnowledgeApp's site id, so it finds this entry only when that id
						// matches summaryModel.getId().
						KnowledgeApp.getInstance().setLogoUrl(summaryModel.getLogoUrl());
						KnowledgeApp.getInstance().setSiteName(summaryModel.getTitle());
						KnowledgeApp.getInstance().setStoreAvailable(summaryModel.isStoreAvailable());
						ColorHelper.addColor(summaryModel.getId(), summaryModel.getBackgroundColor(), null, RetrieveColor.RetrieveColorType.SITE);

						setupView(summaryModel);
					}
				});

			}

			@Override
			public void onFailure(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failure stops the startup chain here; nothing in this class retries
						// the summary request.
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});

			}

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
	}


	private void getSiteRegistrationInfo() {
		// Shown before the request. waitForCrashReports leaves it visible, and the library or book
		// callbacks or a failure hide it later.
		progressLayout.setVisibility(View.VISIBLE);

		V3SiteService.getInstance(this).getSiteRegistrationInfo(KnowledgeApp.getInstance().getSiteId(), new V3SiteService.GetSiteRegistrationInfoListener() {
			@Override
			public void onGetSiteRegistrationInfo(final RegistrationConfigModel registrationConfigModel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stored before waitForCrashReports, so the mode is set by the time
						// authentication routing starts.
						KnowledgeApp.getInstance().setRegistrationMode(registrationConfigModel.getRegistrationMode());

						waitForCrashReports();
					}
				});

			}

			@Override
			public void onFailure(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});

			}

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
	}
	
	private void signIn() {
		// Uses the site colour for the dialog's progress widget so it matches the tinted spinner.
		RetrieveColor r = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE);
		int color = r.getBackgroundColor();

		dismissSignInDialog();
		// An indeterminate progress dialog, from progress(true, 0), that stays until login
		// succeeds, fails or hits a deprecated endpoint, or until the activity is destroyed.
		signInDialog = new MaterialDialog.Builder(this)
		.content(R.string.login_signing_in)
		.progress(true, 0)
		.widgetColor(color)
		.show();
		
		//Set up GCM Token and register device for push notification service
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        intent.putExtra("siteId", KnowledgeApp.getInstance().getSiteId());
        intent.putExtra("clientVersion", KnowledgeApp.getInstance().getClientVersion());
        intent.putExtra("sessionId", "");
        // Nothing here calls login directly; onMessageEvent starts it once a GCM_TOKEN event
        // arrives.
        startService(intent);
	}


	/* V3 APIs */
	private void login(String token){
		LoginRequest loginRequest = new LoginRequest();
		// Reuses any session id saved from an earlier login, and sends the guide id as the book
		// id.
		loginRequest.setSessionId(DatabaseService.getSessionId(this));
		loginRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
		loginRequest.setBookId(KnowledgeApp.getInstance().getGuideId());
		loginRequest.setClientVersion(KnowledgeApp.getInstance().getClientVersion());
		loginRequest.setPlatform(PlatformType.ANDROID);
		// The OS version is the release plus the device name; for example, release 9 on device X
		// gives "9 (X)".
		loginRequest.setOsVersion(Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");
		loginRequest.setDeviceUid(Utils.getDeviceUId(this));
        loginRequest.setDeviceMessagingToken(token);

		// The book UID is set only when a guide control code exists; otherwise the field keeps
		// LoginRequest's default.
		if (!TextUtils.isEmpty(KnowledgeApp.getInstance().getGuideControlCode())) {
            loginRequest.setBookUid(KnowledgeApp.getInstance().getGuideControlCode());
        }

		V3AccountService.getInstance(this).login(loginRequest, new V3AccountService.LoginListener() {
            @Override
            public void onLogin(UserSessionLoginResponseModel responseModel) {
                dismissSignInDialog();
                // Saving the user id makes later launches take the signed-in branch of
                // processAuthentication. getLibrary then continues exactly as after a
                // LoginActivity result.
                KnowledgeApp.getInstance().putCurrentAccountUserId(responseModel.getUser().getId());

                JsonDatabaseService.insertLoginSession(LauncherActivity.this, responseModel);

                getLibrary();
            }

            @Override
            public void onLoginError(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissSignInDialog();
                        progressLayout.setVisibility(View.GONE);
                        showServerErrorDialog(apiError);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                dismissSignInDialog();
                performClientCheck();
            }
        });
	}
	
	private void getLibrarySummary(){
		GetLibraryShelvesRequest shelvesRequest = new GetLibraryShelvesRequest();
		shelvesRequest.setSessionId(DatabaseService.getSessionId(this));
		shelvesRequest.setClientVersion("9.17");
		shelvesRequest.setOsVersion(Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")");

		V3LibraryService.getInstance(this).getShelves(shelvesRequest, new V3LibraryService.GetLibraryShelvesListener() {
			@Override
			public void onGetLibraryShelves(final SystemMessageModel systemMessageModel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both follow-up calls are fired without waiting for their results before
						// processShelves runs.
						getSiteFeatures();
						getFullVersionOfLibrary();

						progressLayout.setVisibility(View.GONE);

						//Check if there is a system message about the current site
						if (systemMessageModel != null) {
							// The user must press continue on the message dialog before
							// processShelves navigates away.
							SystemMessageDialogFragment dialog = SystemMessageDialogFragment.newInstance(systemMessageModel);
							dialog.setListener(new SystemMessageDialogFragment.SystemMessageListener() {
								@Override
								public void onSystemMessageContinue() {
									processShelves();
								}
							});
							dialog.show(getSupportFragmentManager(), SystemMessageDialogFragment.DIALOG_TAG);
						} else {
							processShelves();
						}
					}
				});
			}

			@Override
			public void onGetLibraryShelvesFailed(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});

			}

			@Override
			public void onInvalidSession() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reLogin();
					}
				});
			}

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
	}
	
	private void getFullVersionOfLibrary(){
		PostLibraryShelvesRequest postLibraryShelvesRequest = new PostLibraryShelvesRequest();
		postLibraryShelvesRequest.setSessionId(DatabaseService.getSessionId(this));
		ShelvesDataManager shelvesDataManager = new ShelvesDataManager(this);
		// Sends the locally stored hashes for the current site's shelves and site record.
		postLibraryShelvesRequest.setShelvesHash(shelvesDataManager.selectShelvesHash(KnowledgeApp.getInstance().getSiteId()));
		SiteDataManger siteDataManger = new SiteDataManger(this);
		postLibraryShelvesRequest.setSiteHash(siteDataManger.selectSiteHash(KnowledgeApp.getInstance().getSiteId()));

		// The three maps stay null when no stored shelf has books, and null maps are left off the
		// request.
		HashMap<Integer,String> bookIdAndBookConfigHashMap = null;
		HashMap<Integer,String> bookIdAndContentConfigHashMap = null;
		HashMap<Integer,String> bookIdAndContentHashMap = null;

		ShelfDataManager shelfDataManager = new ShelfDataManager(this);
		List<LibraryShelfModel> libraryShelfModelList =  shelfDataManager.getShelves(
				KnowledgeApp.getInstance().getSiteId());

		// Example: one stored shelf holding book 5, with config hash h1 and no content, yields
		// bookConfig {5=h1} and two empty maps. All three are then set on the request because none
		// is null.
		if (libraryShelfModelList != null && libraryShelfModelList.size() > 0) {
			for (LibraryShelfModel libraryShelfModel : libraryShelfModelList) {
				List<LibraryBookModel> bookModels = libraryShelfModel.getBooks();

				if (bookModels != null && bookModels.size() > 0) {
					if (bookIdAndBookConfigHashMap == null) {
						bookIdAndBookConfigHashMap = new HashMap<>();
					}

					if (bookIdAndContentHashMap == null) {
						bookIdAndContentHashMap = new HashMap<>();
					}

					if (bookIdAndContentConfigHashMap == null) {
						bookIdAndContentConfigHashMap = new HashMap<>();
					}

					//loop through each book
					for (LibraryBookModel bookModel : bookModels) {
						//add BookConfig hashes
						bookIdAndBookConfigHashMap.put(bookModel.getId(), bookModel.getBookConfig().getHash());

						//Add Content Config hashes
						if (bookModel.getContentConfig() != null && !TextUtils.isEmpty(bookModel.getContentConfig().getHash())) {
							// Content config and content hashes are added only when present and
							// non-empty. put replaces any earlier entry for the same book id, so a
							// book on several shelves keeps the values from the last shelf that
							// supplies them.
							bookIdAndContentConfigHashMap.put(bookModel.getId(), bookModel.getContentConfig().getHash());
						}

						//Add the Content Hashes
						if (bookModel.getContent() != null && !TextUtils.isEmpty(bookModel.getContent().getHash())) {
							bookIdAndContentHashMap.put(bookModel.getId(), bookModel.getContent().getHash());
						}
					}
				}
			}
		}

		//If there are any books, add them to the request data.
		if (bookIdAndBookConfigHashMap != null) {
			postLibraryShelvesRequest.setBookConfigHashes(bookIdAndBookConfigHashMap);
		}

		if (bookIdAndContentConfigHashMap != null) {
			postLibraryShelvesRequest.setContentConfigHashes(bookIdAndContentConfigHashMap);
		}

		if (bookIdAndContentHashMap != null) {
			postLibraryShelvesRequest.setContentHashes(bookIdAndContentHashMap);
		}

		V3LibraryService.getInstance(this).postLibraryShelves(postLibraryShelvesRequest, new V3LibraryService.LibraryShelvesListener() {
			@Override
			public void onLibraryShelves(SystemMessageModel systemMessage) {
				// System messages returned by this call are ignored.
			}

			@Override
			public void onLibraryShelvesFailed(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});

			}

			@Override
			public void onInvalidSession() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reLogin();
					}
				});
			}

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
	}
	
	private void getBookAll(final int bookId){
        // BookHelper builds the request for the given book id. The id is final so the success
        // callback can open that same book.
        final GetBookServicesAndContentRequest getBookServicesAndContentRequest = BookHelper.buildRequest(this, bookId);
		V3BookService.getInstance(this).getBookServicesAndContent(getBookServicesAndContentRequest, new V3BookService.BookServicesAndContentListener() {
			@Override
			public void onBookServicesAndContent(final BookAllModel bookAllModel) {
				LauncherActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						// As in getLibrarySummary, the user must acknowledge a system message
						// before the book opens.
						if (bookAllModel.getSystemMessage() != null) {
							SystemMessageDialogFragment dialog = SystemMessageDialogFragment.newInstance(bookAllModel.getSystemMessage());
							dialog.setListener(new SystemMessageDialogFragment.SystemMessageListener() {
								@Override
								public void onSystemMessageContinue() {
									launchBookDetailsActivity(bookId);
								}
							});

							dialog.show(getSupportFragmentManager(), SystemMessageDialogFragment.DIALOG_TAG);
						} else {
							launchBookDetailsActivity(bookId);
						}
					}
				});
			}

			@Override
			public void onBookServicesAndContentError(final APIError apiError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressLayout.setVisibility(View.GONE);
						showServerErrorDialog(apiError);
					}
				});

			}

			@Override
			public void onInvalidSession() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unlike the library calls, an invalid session here restarts push
						// registration and login through signIn instead of LoginActivity. A
						// successful login then calls getLibrary, not this book request.
						signIn();
					}
				});
			}

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
	}

	/**
	 * HockeyApp listener that holds startup while the user decides about earlier crash reports. It
	 * keeps only a WeakReference to the activity, so each callback does nothing once the activity
	 * has been collected.
	 */
	private static class HockeyCrashManagerListener extends CrashManagerListener {
		private WeakReference<LauncherActivity> mLauncherActivity = null;

		HockeyCrashManagerListener(LauncherActivity launcherActivity) {
			mLauncherActivity = new WeakReference<>(launcherActivity);
		}

		@Override
		public String getContact () {
            // The account email and user id are attached as crash metadata in onNewCrashesFound.
            return KnowledgeApp.getInstance().getAccountEmail();
		}
		
		@Override
		public String getDescription () {
			return "Android Library Application";
		}
		
		@Override
		public String getUserID() {
            return Integer.toString(KnowledgeApp.getInstance().getCurrentAccountUserId());
		}
		
		@Override
		public boolean shouldAutoUploadCrashes() {
			// Crashes are never uploaded automatically; the dialog in onNewCrashesFound asks
			// first.
			return false;
		}
		
		@Override
		public boolean onHandleAlertView() {
			// Returning true tells CrashManager that this listener shows its own prompt.
			return true;
		}
		
		private String getAlertTitle(Context context) {
            String appTitle = Util.getAppName(context);
            String dialogTitle = context.getString(R.string.hockeyapp_crash_dialog_title);
            // The title resource is a format string that receives the app name.
            return String.format(dialogTitle, appTitle);
		}

		@Override
		public void onNewCrashesFound() {
			super.onNewCrashesFound();

			final LauncherActivity launcherActivity = mLauncherActivity.get();

			if (launcherActivity != null) {
				// The base context is held weakly and passed to each CrashManager.handleUserInput
				// call.
				final WeakReference<Context> weakContext = new WeakReference<Context>(launcherActivity.getBaseContext());
				
				// Set before the dialog shows, so the waitForCrashReports task skips
				// authentication. Startup then resumes from this listener's onCrashesSent,
				// onCrashesNotSent or onUserDeniedCrashes callbacks.
				launcherActivity.setFoundCrashes(true);
				
				final CrashMetaData metaData = new CrashMetaData();
				metaData.setUserDescription(getDescription());
				metaData.setUserEmail(getContact());
				metaData.setUserID(getUserID());
				
				// The three buttons map to HockeyApp's Send, DontSend and AlwaysSend inputs, and
				// each passes the same metadata and weak context.
				MaterialDialog dialog = new MaterialDialog.Builder(launcherActivity)
				.title(getAlertTitle(launcherActivity))
				.content(R.string.hockeyapp_crash_dialog_message)
				.positiveText(R.string.hockeyapp_dialog_positive_button)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						CrashManager.handleUserInput(CrashManagerUserInput.CrashManagerUserInputSend, metaData, HockeyCrashManagerListener.this, weakContext, ignoreDefaultHandler());
					}
				})
				.negativeText(R.string.hockeyapp_crash_dialog_negative_button)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						CrashManager.handleUserInput(CrashManagerUserInput.CrashManagerUserInputDontSend, metaData, HockeyCrashManagerListener.this, weakContext, ignoreDefaultHandler());
					}
				})
				.neutralText(R.string.hockeyapp_crash_dialog_neutral_button)
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						CrashManager.handleUserInput(CrashManagerUserInput.CrashManagerUserInputAlwaysSend, metaData, HockeyCrashManagerListener.this, weakContext, ignoreDefaultHandler());
					}
				}).show();
			}
		}

        @Override
        public void onCrashesSent() {
            super.onCrashesSent();

            final LauncherActivity launcherActivity = mLauncherActivity.get();

            if (launcherActivity != null) {
                // Posted to the UI thread because processAuthentication starts activities and
                // shows dialogs.
                launcherActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launcherActivity.processAuthentication();
                    }
                });
			}
		}

        @Override
        public void onCrashesNotSent() {
            super.onCrashesNotSent();

            final LauncherActivity launcherActivity = mLauncherActivity.get();

            if (launcherActivity != null) {
                launcherActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launcherActivity.processAuthentication();
                    }
                });
			}
		}

		@Override
		public void onUserDeniedCrashes() {
			super.onUserDeniedCrashes();

			final LauncherActivity launcherActivity = mLauncherActivity.get();

			if (launcherActivity != null) {
                launcherActivity.processAuthentication();
			}
		}
	}
}
