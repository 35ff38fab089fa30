/*
 * Application subclass that holds process-wide app state. onCreate publishes the instance for
 * getInstance, creates the in-memory broadcast and color maps, and fills fixed startup values and
 * the site logo through initializeState. It then starts Joda-Time and registers with the default
 * EventBus. Other members either keep plain in-memory fields or read and write preferences through
 * PreferencesManagerFactory, passing the instance as context, so they rely on onCreate having run.
 * Socket commands arriving over EventBus update the broadcast cache, forward video calls and store
 * a book's live stream config.
 */
package com.solvoto.devel.singleton;

import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvoto.devel.apiv3Services.V3CallService;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dataManagers.site.SiteDataManger;
import com.solvoto.devel.model.book.LiveStreamConfigHashModel;
import com.solvoto.devel.model.broadcast.BroadcastTypeEnum;
import com.solvoto.devel.model.site.SiteSummaryHashModel;
import com.solvoto.devel.model.site.SiteSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.preferences.PreferencesManager;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.RetrievePref;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.socket.model.SocketBookModel;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class KnowledgeApp extends MultiDexApplication {

	/**
	 * Upper bound for a guide id; initializeState resets a larger id to 0.
	 */
	public static final int MAX_GUIDE_ID = 99000000;

	public static final String DB_NAME = "knowledge_app.db";

	/**
	 * Set in onCreate, so getInstance returns null before then.
	 */
	private static KnowledgeApp instance;

	/**
	 * Guards initializeState so its work runs once per process.
	 */
	private boolean mInitializedState;

	private SparseArray<RetrieveColor> colorMap;
	/**
	 * Keyed by broadcast id and holding the latest update received for each broadcast.
	 */
	private SparseArray<SocketBroadcastModel> broadcasts;

	private int registrationMode;

	private boolean storeAvailable;

	public static KnowledgeApp getInstance() {
		return instance;
	}

	/**
	 * Shared Gson instance; onMessageEvent uses it to serialize live stream config before storing
	 * it.
	 */
	final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-d k:m:s.S" ).create();

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is this object, so the cast holds. It must be set before
		// initializeState, which passes instance to the site data manager.
		instance = (KnowledgeApp) getApplicationContext();
		broadcasts = new SparseArray<>();
		colorMap = new SparseArray<>();

		initializeState();
		JodaTimeAndroid.init(this);

		// subscribe to event bus
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

	public void initializeState() {
		// The flag is set before the logo lookup, so if that lookup throws, later calls will not
		// retry it.
		if (!mInitializedState) {
			Log.i(getClass().getSimpleName(), "Initializing Application properties...");

			try {
				// actingAs site flag
				actAsSite = true;
			} catch (Exception e) {
				Log.i(KnowledgeApp.class.getSimpleName(), e.getMessage(), e);
			}

			try {
				// System.getProperty returns the given default when the property is not set.
				apiEndpoint = System.getProperty("solvoto.apiEndpoint", "https://api.guidehost.example");
			} catch (Exception e) {
				Log.i(KnowledgeApp.class.getSimpleName(), e.getMessage(), e);
			}

			try {
				Log.i(getClass().getSimpleName(), "BOOK_ID = " + Integer.toString(0));
				guideId = 0;
				// Ids above MAX_GUIDE_ID are replaced by 0, which the per-guide save methods treat
				// as having no current guide.
				if (guideId > MAX_GUIDE_ID) guideId = 0;
			} catch (NumberFormatException e) {
				Log.i(KnowledgeApp.class.getSimpleName(), e.getMessage(), e);
			}
			try {
				bookUid = "";
				Log.i(getClass().getSimpleName(),"BOOK_UID = " + bookUid);
			} catch (Exception e) {
				Log.i(KnowledgeApp.class.getSimpleName(), e.getMessage(), e);
			}

			mInitializedState = true;

			// initialize app values from database
			// logo url
			SiteDataManger siteDataManger = new SiteDataManger(instance);
			// Looks up the site summary for the fixed getSiteId; the logo URL stays null when
			// there is no row or no data.
			SiteSummaryHashModel siteSummaryHashModel = siteDataManger.selectBySiteId(getSiteId());
			if (siteSummaryHashModel != null) {
				SiteSummaryModel siteSummaryModel = siteSummaryHashModel.getData();
				if (siteSummaryModel != null) {
					setLogoUrl(siteSummaryModel.getLogoUrl());
				}
			}
		}
	}

	public AnalyticsTracker getAnalyticsTracker() {
		return AnalyticsTracker.getInstance(getApplicationContext());
	}

	/* START APP INITIALIZATION INFO */
	private String siteName;

	public String getSiteName() { return siteName; }

	public void setSiteName(String siteName) { this.siteName = siteName; }

	private String logoUrl;

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getRegistrationMode() {
		return registrationMode;
	}

	public void setRegistrationMode(int registrationMode) {
		this.registrationMode = registrationMode;
	}

	public boolean isStoreAvailable() {
		return storeAvailable;
	}

	public void setStoreAvailable(boolean storeAvailable) {
		this.storeAvailable = storeAvailable;
	}
	/* END APP INITIALIZATION INFO */

	public String getClientVersion() {
		return "9.17";
	}

	private boolean actAsSite;

	public boolean isActAsSite() {
		return actAsSite;
	}
	/* END ACT AS FLAG INFO */

	private String apiEndpoint;

	public String getApiEndpoint() {
		return apiEndpoint;
	}

	/* START BOOK INFO */
	private int guideId;

	public int getGuideId() {
		return guideId;
	}


	public void putLastViewedBookId(int bookId) {
		// Stored in preferences, so unlike the in-memory fields it survives a restart.
		PreferencesManagerFactory.getAppInstance().put(SharedPref.LAST_BOOK_VIEWED, bookId, instance);
	}

	public int getLastViewedBookId() {
		return PreferencesManagerFactory.getAppInstance().getInt(SharedPref.LAST_BOOK_VIEWED, instance);
	}



	private String bookUid;

	public String getGuideControlCode() {
		return bookUid;
	}

	public int getSiteId() {
		return 114;
	}
	/* END BOOK INFO */

	/* START ACCOUNT INFO */
	public String getAccountEmail() {
		return PreferencesManagerFactory.getAppInstance().getString(SharedPref.ACCOUNT_EMAIL, instance);
	}

	public int getCurrentAccountUserId() {
		// Read from the login session data on every call and logged each time.
		int userId = new LoginSessionDataManager(instance).getCurrentUserId();
		LogUtils.i(getClass().getSimpleName(), "DATABASE READ userId = " + Integer.toString(userId));
		return userId;
	}

	public KnowledgeApp putCurrentAccountUserId(int id) {
		// Writes the preference and returns this so calls can be chained.
		PreferencesManagerFactory.getAppInstance().put(SharedPref.ACCOUNT_USER_ID, id, instance);
		return this;
	}

	public KnowledgeApp putLastPageViewedForCurrentGuide(int pageId) {
		int guideId = getGuideId();
		// Nothing is saved while there is no current guide, meaning an id of 0 or less.
		if (guideId > 0) {
			// read/write page id to guide hash
			try {
				PreferencesManager pm = PreferencesManagerFactory.getAppInstance();
				// The preference holds a JSON object that maps guide id to page id, both as
				// strings. For example, {"5":"12"} with guide 5 and page 20 becomes {"5":"20"}.
				// Any exception while reading, parsing or writing is swallowed silently.
				String lastPageViewedJson = pm.getString(RetrievePref.LAST_PAGE_VIEWED_JSON, instance);
				JSONObject jPageViewed = new JSONObject(lastPageViewedJson);
				jPageViewed.put(String.valueOf(guideId), String.valueOf(pageId));
				pm.put(RetrievePref.LAST_PAGE_VIEWED_JSON, jPageViewed.toString(), instance);
			} catch (Exception exp) {
			}
		}
		return this;
	}

	public KnowledgeApp putLastTimeViewedForCurrentGuide(int seekSeconds) {
		int guideId = getGuideId();
		if (guideId > 0) {
			// read/write seek time to guide hash
			try {
				PreferencesManager pm = PreferencesManagerFactory.getAppInstance();
				// Same read-modify-write as the page map, but seek seconds per guide go into a
				// separate preference; guide 5 at 95 seconds is stored as "5":"95".
				String lastPageViewedJson = pm.getString(RetrievePref.LAST_TIME_VIEWED_JSON, instance);
				JSONObject jPageViewed = new JSONObject(lastPageViewedJson);
				jPageViewed.put(String.valueOf(guideId), String.valueOf(seekSeconds));
				pm.put(RetrievePref.LAST_TIME_VIEWED_JSON, jPageViewed.toString(), instance);
			} catch (Exception exp) {
			}
		}
		return this;
	}

	public Gson getGsonInstance() {
		return gson;
	}
	/* END ACCOUNT INFO */

	/* START SETTINGS INFO */
	public KnowledgeApp withQualityHd(boolean isHd) {
		// A failed write is only logged, and the return of this still allows chaining.
		try {
			PreferencesManagerFactory.getAppInstance().put(SharedPref.QUALITY_HD, isHd, instance);
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(), e.getMessage(), e);
		}

		return this;
	}

	public boolean isQualityHd() {
		// Reads the value written by withQualityHd.
		return PreferencesManagerFactory.getAppInstance().getBoolean(SharedPref.QUALITY_HD, instance);
	}

	public KnowledgeApp withAutoPlay(boolean isAutoPlay) {
		try {
			PreferencesManagerFactory.getAppInstance().put(SharedPref.AUTOPLAY_NEXT_PAGE, isAutoPlay, instance);
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(), e.getMessage(), e);
		}

		return this;
	}

	public boolean shouldAutoPlay() {
		// Reads the value written by withAutoPlay.
		return PreferencesManagerFactory.getAppInstance().getBoolean(SharedPref.AUTOPLAY_NEXT_PAGE, instance);
	}
	/* END SETTINGS INFO */

	private boolean registrationIncomplete;

	public boolean isRegistrationIncomplete() {
		return registrationIncomplete;
	}

	public void setRegistrationIncomplete(boolean registrationIncomplete) {
		this.registrationIncomplete = registrationIncomplete;
	}



	private int alertMessageCount;

	public int getAlertMessageCount() {
		return alertMessageCount;
	}

	public void setAlertMessageCount(int alertMessageCount) {
		this.alertMessageCount = alertMessageCount;
	}

	private int alertEventCount;

	public int getAlertEventCount() {
		return alertEventCount;
	}

	public void setAlertEventCount(int alertEventCount) {
		this.alertEventCount = alertEventCount;
	}

	public SparseArray<RetrieveColor> getColorMap() {
		return colorMap;
	}

	public SparseArray<SocketBroadcastModel> getBroadcasts() {
		return broadcasts;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SocketCommandModel model) {
		if ("s/broadcast/updated".equals(model.getCommand())) {
			SocketBroadcastModel socketBroadcastModel = (SocketBroadcastModel) model;

			// keep the latest state of the broadcast
			broadcasts.put(socketBroadcastModel.getBroadcast().getId(), socketBroadcastModel);
			// Only video call broadcasts are handed to V3CallService, and only after the cache has
			// been updated.
			if (socketBroadcastModel.getBroadcast().getTypeId() == BroadcastTypeEnum.VIDEO_CALL) {
				V3CallService.getInstance(this).callReceived(socketBroadcastModel);
			}
		} else if ("s/book/updated".equals(model.getCommand())) {
			SocketBookModel socketBookModel = (SocketBookModel) model;

			int bookId = socketBookModel.getBookId();
			LiveStreamConfigHashModel config = socketBookModel.getLiveStreamConfig();

			BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(getBaseContext());

			// A config without data, or a book id of 0, is ignored.
			if (config != null && config.getData() != null && bookId != 0) {
				// Inserts when no row exists for the book and otherwise updates it, storing the
				// hash and the data as JSON.
				if (!bookAllModelDataManager.verifyLiveStreamConfig(bookId)) {
					bookAllModelDataManager.insertLiveStreamConfig(bookId, config.getHash(), gson.toJson(config.getData()));

				} else {
					bookAllModelDataManager.updateLiveStreamConfig(bookId, config.getHash(), gson.toJson(config.getData()));

				}
			}
		}
	}
}
