/*
 * Persists JSON responses from the server into the app's local tables, with one static entry point
 * per kind of response (session, book, library, community and others). Almost every method has the
 * same upsert shape: it parses the string with org.json, and sometimes with the shared Gson
 * instance. It then asks a data manager's verify call whether a row exists and calls update or
 * insert with a hash and a serialized data string. Sections are usually written only when their
 * object has a data key. Most methods end in a catch that logs a JSONException, so a missing
 * required key stops the method partway and leaves earlier writes in place. The current account
 * id, the site id and the Gson instance come from the KnowledgeApp singleton, which also receives
 * the registrationIncomplete flag.
 */
package com.solvoto.devel.service;

import android.content.Context;

import com.google.gson.Gson;
import com.solvoto.devel.dataManagers.TutorialsDataManager;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.book.ContentSummaryDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.dataManagers.community.CommunityMessagesDataManager;
import com.solvoto.devel.dataManagers.community.CommunityUsersDataManager;
import com.solvoto.devel.dataManagers.library.LightweightShelvesDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.dataManagers.library.ShelfDataManager;
import com.solvoto.devel.dataManagers.library.ShelvesDataManager;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dataManagers.site.SiteDataManger;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentResponseModel;
import com.solvoto.devel.model.book.EnablementStateEnum;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.library.LibraryBookModel;
import com.solvoto.devel.model.library.LibraryShelfModel;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.model.site.TutorialScopeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields. Each call builds its own data manager instances from the
 * passed Context, so calls share no state here beyond what the data managers and KnowledgeApp
 * keep.
 */
public class JsonDatabaseService {
/************************** DATABASE INSERT METHODS *******************************/

    public static void insertLoginSession(Context context, UserSessionLoginResponseModel session) {
        LoginSessionDataManager loginSessionDataManager = new LoginSessionDataManager(context);

        if (loginSessionDataManager.verify(session.getUser().getId())) {
            // update takes a row id rather than the user id, so this lookup has to come before the
            // update.
            int rowId = loginSessionDataManager.getMessageId(session.getUser().getId());
            loginSessionDataManager.update(session, rowId);
        } else {
            loginSessionDataManager.insert(session);
        }
    }

    /**
     * Stores the content configuration under bookId and the content itself under the content id
     * from config.data.id, each as a hash plus a data string. The input is parsed twice: Gson
     * gives the typed content id, and JSONObject gives the raw sections to store. Both config and
     * content objects are required. If content is missing, the config write has already happened
     * and stays.
     */
    public static void insertContentJson(Context context, String book_json_string, int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        try {
            Gson gson = KnowledgeApp.getInstance().getGsonInstance();
            // Gson reports malformed text with its own unchecked exception, which the
            // JSONException catch below does not handle, so such input leaves this method before
            // anything is written.
            ContentResponseModel bookJsonResponse = gson.fromJson(book_json_string,
                    ContentResponseModel.class);
            JSONObject bookJson = new JSONObject(book_json_string);

            // Add the content configuration serialized JSON into the BOOK_ALL table
            JSONObject configJsonObject = bookJson.getJSONObject("config");
            // Both data and hash are required in config. getString throws JSONException when
            // either is absent, and that happens before the config row is touched.
            String bookConfigJsonString = configJsonObject.getString("data");
            String bookConfigHashString = configJsonObject.getString("hash");
            // Upsert pattern used throughout the class. verify reports whether a row for the key
            // exists, and only a new key takes the insert branch, so repeated calls for the same
            // book take the update path.
            if (!bookAllDataManager.verifyContentConfig(bookId)) {
                bookAllDataManager.insertContentConfig(bookId, bookConfigHashString, bookConfigJsonString);
            } else {
                bookAllDataManager.updateContentConfig(bookId, bookConfigHashString, bookConfigJsonString);
            }

            // Add the content into the BOOK_ALL table
            JSONObject contentJson = bookJson.getJSONObject("content");
            String contentJsonString = contentJson.getString("data");
            String contentHashString = contentJson.getString("hash");
            // Content rows are keyed by the content id from the parsed config, not by bookId. For
            // example, book 12 whose config data id is 305 stores its content under 305.
            // getConfig().getData() must be present in the input for this call to succeed.
            int contentId = bookJsonResponse.getConfig().getData().getId();
            if (!bookAllDataManager.verifyContent(contentId)) {
                bookAllDataManager.insertContent(contentId, contentHashString, contentJsonString);
            } else {
                bookAllDataManager.updateContent(contentId, contentHashString, contentJsonString);
            }
        } catch (JSONException je) {
            // Only the exception message is logged and the method returns normally, so callers
            // cannot tell a failed store from a successful one.
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Upserts the announcement hash and data for bookId only when the response has a data key. A
     * response without data leaves any stored announcement untouched. Once data is present, hash
     * is also required: its absence throws, which is logged, and nothing is written.
     */
    public static void insertAnnouncementJson(Context context, String json, int bookId) {
        BookAllModelDataManager announcementDataManager = new BookAllModelDataManager(context);

        try {
            JSONObject announcementJson = new JSONObject(json);
            // Add the book announcement serialized JSON and the announcements hash into the BOOK_ALL
            // table
            if (announcementJson.has("data")) {
                if (announcementDataManager.verifyAnnouncement(bookId)) {
                    announcementDataManager.updateAnnouncement(bookId, announcementJson.getString("hash"),
                            announcementJson.getString("data"));
                } else {
                    announcementDataManager.insertAnnouncement(bookId, announcementJson.getString("hash"),
                            announcementJson.getString("data"));
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Stores the json string under bookId without parsing it, so the text is not checked here. The
     * insert-or-update choice rests only on verifyBookAll.
     */
    public static void insertBookAllJson(Context context, int bookId, String json) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        if (bookAllDataManager.verifyBookAll(bookId)) {
            bookAllDataManager.updateBookAll(bookId, json);
        } else {
            bookAllDataManager.insertBookAll(bookId, json);
        }
    }

    /**
     * Handles two independent sections of one response, the survey configuration under surveys and
     * the progress under progress; each is upserted under bookId only when it has data. The
     * sections run in order, so a JSONException in progress still leaves the surveys write done,
     * while one in surveys skips progress entirely.
     */
    public static void insertBookSurveysJson(Context context, String surveys_json_string, int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        try {
            JSONObject surveys_json = new JSONObject(surveys_json_string);
            if (surveys_json.has("surveys")) {
                JSONObject bookSurveysJsonObject = surveys_json.getJSONObject("surveys");
                if (bookSurveysJsonObject.has("data")) {
                    // INSERT SURVEYS JSON INTO BOOK TABLE
                    if (bookAllDataManager.verifySurveyConfig(bookId)) {
                        bookAllDataManager.updateSurveyConfig(bookId, bookSurveysJsonObject.getString("hash"),
                                bookSurveysJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.insertSurveyConfig(bookId, bookSurveysJsonObject.getString("hash"),
                                bookSurveysJsonObject.getString("data"));
                    }
                }
            }
            if (surveys_json.has("progress")) {
                JSONObject surveysProgressJsonObject = surveys_json.getJSONObject("progress");
                if (surveysProgressJsonObject.has("data")) {
                    if (bookAllDataManager.verifySurveyProgress(bookId)) {
                        bookAllDataManager.updateSurveyProgress(bookId, surveysProgressJsonObject.getString("hash"),
                                surveysProgressJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.insertSurveyProgress(bookId, surveysProgressJsonObject.getString("hash"),
                                surveysProgressJsonObject.getString("data"));
                    }
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Same flow as insertBookSurveysJson, applied to the assessments and progress sections and
     * writing the assessment configuration and progress rows for bookId. Each section is written
     * only when it carries data, and a missing hash in the first section stops the second from
     * being read.
     */
    public static void insertBookAssessmentsJson(Context context, String assessments_json_string, int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        try {
            JSONObject assessments_json = new JSONObject(assessments_json_string);
            if (assessments_json.has("assessments")) {
                JSONObject bookAssessmentsJsonObject = assessments_json.getJSONObject("assessments");
                if (bookAssessmentsJsonObject.has("data")) {
                    // INSERT ASSESSMENTS JSON INTO BOOK TABLE
                    if (bookAllDataManager.verifyAssessmentConfig(bookId)) {
                        bookAllDataManager.updateAssessmentConfig(bookId, bookAssessmentsJsonObject.getString("hash"),
                                bookAssessmentsJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.insertAssessmentConfig(bookId, bookAssessmentsJsonObject.getString("hash"),
                                bookAssessmentsJsonObject.getString("data"));
                    }
                }
            }
            if (assessments_json.has("progress")) {
                JSONObject assessmentsProgressJsonObject = assessments_json.getJSONObject("progress");
                if (assessmentsProgressJsonObject.has("data")) {
                    if (bookAllDataManager.verifyAssessmentProgress(bookId)) {
                        bookAllDataManager.updateAssessmentProgress(bookId, assessmentsProgressJsonObject.getString("hash"),
                                assessmentsProgressJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.insertAssessmentProgress(bookId, assessmentsProgressJsonObject.getString("hash"),
                                assessmentsProgressJsonObject.getString("data"));
                    }
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Stores the current account's state for this book in the per-user table, keyed by the account
     * id from KnowledgeApp and bookId. The hash comes from the Gson model, while the stored data
     * is the data object re-serialized by JSONObject. data must therefore be a JSON object: an
     * array or string there throws JSONException before either write call runs.
     */
    public static void insertUserBookStateJson(Context context, String user_data_json_string, int bookId) {
        // Read before parsing, so the row belongs to whichever account is current at call time.
        int accountId = KnowledgeApp.getInstance().getCurrentAccountUserId();
        PerUserBookInformationDataManager perUserBookInformationDataManager = new PerUserBookInformationDataManager(context);
        try {
            JSONObject bookUserStateJson = new JSONObject(user_data_json_string);

            // Add per user book state serialized JSON into the PER_USER_BOOK_INFORMATION
            // table
            if (bookUserStateJson.has("data")) {
                Gson gson = KnowledgeApp.getInstance().getGsonInstance();
                BookUserStateResponseHashModel bookUserDataJsonResponse = gson.fromJson(user_data_json_string, BookUserStateResponseHashModel.class);
                if (!perUserBookInformationDataManager.verify(accountId, bookId)) {
                    perUserBookInformationDataManager.insertPerUserBookState(accountId, bookId,
                            bookUserDataJsonResponse.getHash(), (bookUserStateJson.getJSONObject("data")).toString());
                } else {
                    perUserBookInformationDataManager.updatePerUserBookState(accountId, bookId,
                            bookUserDataJsonResponse.getHash(), (bookUserStateJson.getJSONObject("data")).toString());
                }

            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Same flow as insertUserBookStateJson, but written to the book table keyed by bookId alone,
     * with no account id. data must be a JSON object, since it is re-serialized through
     * getJSONObject before the write.
     */
    public static void insertUserProfileConfig(Context context, String config_json_string, int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        try {
            JSONObject userProfileConfigJson = new JSONObject(config_json_string);

            // Add the user profile configuration serialized JSON into the BOOK_ALL table
            if (userProfileConfigJson.has("data")) {
                Gson gson = KnowledgeApp.getInstance().getGsonInstance();
                BookUserProfileConfigResponseHashModel bookUserProfileConfigJsonResponse = gson.fromJson(config_json_string, BookUserProfileConfigResponseHashModel.class);
                if(!bookAllDataManager.verifyUserDataProfile(bookId)) {
                    bookAllDataManager.insertUserDataProfile(bookId, bookUserProfileConfigJsonResponse.getHash(),
                            (userProfileConfigJson.getJSONObject("data")).toString());
                } else {
                    bookAllDataManager.updateUserDataProfile(bookId, bookUserProfileConfigJsonResponse.getHash(),
                            (userProfileConfigJson.getJSONObject("data")).toString());
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Stores the entire response text for the site, not just its books array, and passes an empty
     * string as the hash. Nothing is written unless a books key exists.
     */
    public static void insertBooksForSaleJson(Context context, String booksForSitesJsonString, int site_id) {
        SiteDataManger siteDataManger = new SiteDataManger(context);

        try {
            JSONObject booksForSiteJson = new JSONObject(booksForSitesJsonString);

            // The books key is only tested for presence; its contents are never read here.
            if (booksForSiteJson.has("books")) {
                if (!siteDataManger.verifyBooksForSale(site_id)) {
                    siteDataManger.insertBooksForSale(site_id, "", booksForSitesJsonString);
                } else {
                    siteDataManger.updateBooksForSale(site_id, "", booksForSitesJsonString);
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }

    }
	
	/**
	 * Upserts one contact row keyed by the pair contactId and bookId, so the same contact id under
	 * two books goes through two separate verify checks.
	 */
	public static void insertContactJson(Context context, String contactJsonString, int contactId, int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
        try {
            JSONObject contactJson = new JSONObject(contactJsonString);

            // Add the contact serialized JSON and the contact hash into the BOOK_ALL table
            if (contactJson.has("data")) {
                if (bookAllDataManager.verifyContact(contactId, bookId)) {
                    bookAllDataManager.updateContact(contactId, bookId,
                            contactJson.getString("hash"),
                            contactJson.getString("data"));
                } else {
                    bookAllDataManager.insertContact(contactId, bookId,
                            contactJson.getString("hash"),
                            contactJson.getString("data"));
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Writes every section of a full book bundle. This covers the book configuration and its
     * features, and the content configuration and content when the content feature is enabled. It
     * also writes the per-book configs, per-user state and tutorials. Eight section keys are read
     * with getJSONObject up front, so a bundle missing any one of them throws before anything is
     * stored. liveStreamConfig and supportConfig are the only optional sections.
     */
    public static void insertBookJson(Context context, String book_json_string) {
        try {
            // Replaced by the parsed configuration's id. The section writes further down compare
            // it with 0 and skip the book when it is 0.
            int bookId = 0;
            JSONObject newBookJson = new JSONObject(book_json_string);
            JSONObject bookConfigJsonObject = newBookJson.getJSONObject("bookConfig");
            JSONObject bookUserStateJsonObject = newBookJson.getJSONObject("userState");
            JSONObject bookAnnouncementJsonObject = newBookJson.getJSONObject("announcements");
            JSONObject bookPosterJsonObject = newBookJson.getJSONObject("poster");
            JSONObject bookUserProfileConfigJsonObject = newBookJson.getJSONObject("userProfileConfig");
            JSONObject bookCommunityConfigJsonObject = newBookJson.getJSONObject("collaborateConfig");
            JSONObject bookForumConfigJsonObject = newBookJson.getJSONObject("forumConfig");
            JSONObject bookContactsConfigJsonObject = newBookJson.getJSONObject("contactsConfig");
            // Optional sections default to an empty object, which the blocks below treat as a
            // request to clear. For a non-zero bookId, an absent liveStreamConfig or supportConfig
            // key leads to a row with empty hash and data.
            JSONObject bookLiveStreamConfigJsonObject = new JSONObject();
            JSONObject bookSupportConfigJsonObject= new JSONObject();

            if(newBookJson.has("liveStreamConfig")) {
                bookLiveStreamConfigJsonObject =
                        newBookJson.getJSONObject("liveStreamConfig");
            }
            if(newBookJson.has("supportConfig")) {
                bookSupportConfigJsonObject =
                        newBookJson.getJSONObject("supportConfig");
            }

            BookConfigModel bookConfigModel = null;
            BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
            // Set when the book's CONTENT feature is enabled, and it gates the contentConfig and
            // content writes further down. It is never reset to false, so either of the two
            // feature checks below can turn it on.
            boolean atleast_one_content_available = false;
            if (bookConfigJsonObject.has("data")) {
                JSONObject bookConfigJsonData = bookConfigJsonObject.getJSONObject("data");
                bookConfigModel = KnowledgeApp.getInstance().getGsonInstance()
                        .fromJson(bookConfigJsonData.toString(), BookConfigModel.class);
                bookId = bookConfigModel.getId();
                // Registers the book's background and light background colors before any table
                // write, so the colors are recorded even if a later step throws.
                ColorHelper.addColor(bookId, bookConfigModel.getBackgroundColor(), bookConfigModel.getLightBackgroundColor(), RetrieveColor.RetrieveColorType.BOOK);

                if (bookConfigJsonObject.getJSONObject("data").has("features")) {
                    JSONObject bookFeaturesJsonObject = bookConfigJsonObject.getJSONObject("data").getJSONObject("features");
                    // An empty features object is not stored, but execution still reaches the
                    // read-back below, which then sees whatever feature row an earlier call
                    // stored.
                    if (bookFeaturesJsonObject.length() > 0) {
                        if (bookFeaturesJsonObject.has("data")) {
                            if (bookId != 0) {
                                if (!bookAllDataManager.verifyFeatures(bookId)) {
                                    bookAllDataManager.insertFeatures(bookId, bookFeaturesJsonObject.getString("hash"),
                                            bookFeaturesJsonObject.getString("data"));
                                } else {
                                    bookAllDataManager.updateFeatures(bookId, bookFeaturesJsonObject.getString("hash"),
                                            bookFeaturesJsonObject.getString("data"));
                                }
                            }
                        }
                    }
                    // The enablement decision reads features back from the table rather than from
                    // the parsed JSON. It therefore reflects the row just written, or a previously
                    // stored one when nothing was written this time. The loop stops at the first
                    // CONTENT-type feature: for example, features of types 3, then CONTENT
                    // disabled, then CONTENT enabled leave the flag false.
                    BookFeatureListHashModel bookFeaturesJsonResponse = bookAllDataManager.selectFeatures(bookId);
                    // Feature type 1 is the content feature
                    if (bookFeaturesJsonResponse.getData() != null) {
                        for (BookFeatureModel feature : bookFeaturesJsonResponse.getData().getFeatures()) {
                            if (feature.getTypeId() == BookFeatureModel.CONTENT) {
                                if (feature.getEnabled().equals(EnablementStateEnum.ENABLED)) {
                                    atleast_one_content_available = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Add the book configuration serialized JSON into the BOOK_ALL table
            if (!bookAllDataManager.verifyBookConfig(bookId)) {
                bookAllDataManager.insertBookConfig(bookId, bookConfigJsonObject.getString("hash"),
                        bookConfigJsonObject.getString("data"));
            } else {
                bookAllDataManager.updateBookConfig(bookId, bookConfigJsonObject.getString("hash"),
                        bookConfigJsonObject.getString("data"));
            }

            // -1 means no content id is known yet. Content is written only after the content
            // configuration supplies a real id.
            int contentId = -1;
            // Verify if content feature is available for this book
            BookFeatureListHashModel bookFeaturesJsonResponse = bookAllDataManager.selectFeatures(bookId);
            if (bookFeaturesJsonResponse.getData() != null) {
                for (BookFeatureModel feature : bookFeaturesJsonResponse.getData().getFeatures()) {
                    if (feature.getTypeId() == BookFeatureModel.CONTENT) {
                        if (feature.getEnabled().equals(EnablementStateEnum.ENABLED)) {
                            atleast_one_content_available = true;
                        }
                        break;
                    }
                }
            } else {
                bookFeaturesJsonResponse = bookConfigModel.getFeatures();
                if (bookFeaturesJsonResponse != null && bookFeaturesJsonResponse.getData() != null) {
                    for (BookFeatureModel feature : bookFeaturesJsonResponse.getData().getFeatures()) {
                        if (feature.getTypeId() == BookFeatureModel.CONTENT) {
                            if (feature.getEnabled().equals(EnablementStateEnum.ENABLED)) {
                                atleast_one_content_available = true;
                            }
                            break;
                        }
                    }
                }
            }
            if (atleast_one_content_available) {
                if (newBookJson.has("contentConfig")) {
                    JSONObject bookContentConfigJsonObject = newBookJson.getJSONObject("contentConfig");
                    // The content id comes from a Gson parse of contentConfig, while the stored
                    // hash and data come from the JSONObject. Once contentConfig is present, its
                    // hash and data keys are both required, or the upsert below throws.
                    ContentConfigHashModel bookContentConfigJsonResponse = KnowledgeApp.getInstance()
                            .getGsonInstance().fromJson(newBookJson.getString("contentConfig"),
                                    ContentConfigHashModel.class);
                    if (bookContentConfigJsonResponse != null && bookContentConfigJsonResponse.getData() != null) {
                        contentId = bookContentConfigJsonResponse.getData().getId();
                    }
                    if (!bookAllDataManager.verifyContentConfig(bookId)) {
                        bookAllDataManager.insertContentConfig(bookId, bookContentConfigJsonObject.getString("hash"),
                                bookContentConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateContentConfig(bookId, bookContentConfigJsonObject.getString("hash"),
                                bookContentConfigJsonObject.getString("data"));
                    }
                }
                // Both conditions are needed because content is keyed by contentId, and with the
                // -1 default there is no key to store it under. For example, contentConfig data id
                // 88 with a content object present stores the content under 88.
                if (newBookJson.has("content") && -1 != contentId) {
                    JSONObject contentJsonObject = newBookJson.getJSONObject("content");
                    if (!bookAllDataManager.verifyContent(contentId)) {
                        bookAllDataManager.insertContent(contentId, contentJsonObject.getString("hash"),
                                contentJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateContent(contentId, contentJsonObject.getString("hash"),
                                contentJsonObject.getString("data"));
                    }
                }
            }
            // Every config section below repeats this rule. An empty object for a non-zero bookId
            // clears the stored row to empty hash and data. An object with data is upserted. An
            // object with other keys but no data, for example only a hash, leaves the row
            // unchanged. When bookId is 0, no branch writes anything.
            if (bookAnnouncementJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyAnnouncement(bookId)) {
                    bookAllDataManager.insertAnnouncement(bookId, "", "");
                } else {
                    bookAllDataManager.updateAnnouncement(bookId, "", "");
                }
            } else if (bookAnnouncementJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyAnnouncement(bookId)) {
                        bookAllDataManager.insertAnnouncement(bookId, bookAnnouncementJsonObject.getString("hash"),
                                bookAnnouncementJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateAnnouncement(bookId, bookAnnouncementJsonObject.getString("hash"),
                                bookAnnouncementJsonObject.getString("data"));
                    }
                }
            }
            // The poster follows the same clear, upsert or leave rule as announcements, keyed by
            // bookId.
            if (bookPosterJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyBookPoster(bookId)) {
                    bookAllDataManager.insertBookPoster(bookId, "", "");
                } else {
                    bookAllDataManager.updateBookPoster(bookId, "", "");
                }
            } else if (bookPosterJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyBookPoster(bookId)) {
                        bookAllDataManager.insertBookPoster(bookId, bookPosterJsonObject.getString("hash"),
                                bookPosterJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateBookPoster(bookId, bookPosterJsonObject.getString("hash"),
                                bookPosterJsonObject.getString("data"));
                    }
                }
            }
            // Same rule again. This can overwrite a profile config stored earlier by
            // insertUserProfileConfig, because both use the same verify, insert and update calls
            // for bookId.
            if (bookUserProfileConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyUserDataProfile(bookId)) {
                    bookAllDataManager.insertUserDataProfile(bookId, "", "");
                } else {
                    bookAllDataManager.updateUserDataProfile(bookId, "", "");
                }
            } else if (bookUserProfileConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyUserDataProfile(bookId)) {
                        bookAllDataManager.insertUserDataProfile(bookId, bookUserProfileConfigJsonObject.getString("hash"),
                                bookUserProfileConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateUserDataProfile(bookId, bookUserProfileConfigJsonObject.getString("hash"),
                                bookUserProfileConfigJsonObject.getString("data"));
                    }
                }
            }
            // The bundle's collaborateConfig key feeds the community config row.
            // insertCommunityConfigJson applies the same rule to a standalone response.
            if (bookCommunityConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyCommunityConfig(bookId)) {
                    bookAllDataManager.insertCommunityConfig(bookId, "", "");
                } else {
                    bookAllDataManager.updateCommunityConfig(bookId, "", "");
                }
            } else if (bookCommunityConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyCommunityConfig(bookId)) {
                        bookAllDataManager.insertCommunityConfig(bookId, bookCommunityConfigJsonObject.getString("hash"),
                                bookCommunityConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateCommunityConfig(bookId, bookCommunityConfigJsonObject.getString("hash"),
                                bookCommunityConfigJsonObject.getString("data"));
                    }
                }
            }
            // The forum config follows the same rule, keyed by bookId.
            if (bookForumConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyForumConfig(bookId)) {
                    bookAllDataManager.insertForumConfig(bookId, "", "");
                } else {
                    bookAllDataManager.updateForumConfig(bookId, "", "");
                }
            } else if (bookForumConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyForumConfig(bookId)) {
                        bookAllDataManager.insertForumConfig(bookId, bookForumConfigJsonObject.getString("hash"),
                                bookForumConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateForumConfig(bookId, bookForumConfigJsonObject.getString("hash"),
                                bookForumConfigJsonObject.getString("data"));
                    }
                }
            }
            // supportConfig may be absent from the bundle. Its default empty object then takes the
            // clearing branch, so for a non-zero bookId a bundle without the key blanks any stored
            // support config for this book.
            if (bookSupportConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifySupportConfig(bookId)) {
                    bookAllDataManager.insertSupportConfig(bookId, "", "");
                } else {
                    bookAllDataManager.updateSupportConfig(bookId, "", "");
                }
            } else if (bookSupportConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifySupportConfig(bookId)) {
                        bookAllDataManager.insertSupportConfig(bookId,
                                bookSupportConfigJsonObject.getString("hash"),
                                bookSupportConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateSupportConfig(bookId,
                                bookSupportConfigJsonObject.getString("hash"),
                                bookSupportConfigJsonObject.getString("data"));
                    }
                }
            }
            // The contacts config follows the same rule, keyed by bookId.
            if (bookContactsConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyContactsConfig(bookId)) {
                    bookAllDataManager.insertContactsConfig(bookId, "", "");
                } else {
                    bookAllDataManager.updateContactsConfig(bookId, "", "");
                }
            } else if (bookContactsConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyContactsConfig(bookId)) {
                        bookAllDataManager.insertContactsConfig(
                                bookId,
                                bookContactsConfigJsonObject.getString("hash"),
                                bookContactsConfigJsonObject.getString("data")
                        );
                    } else {
                        bookAllDataManager.updateContactsConfig(
                                bookId,
                                bookContactsConfigJsonObject.getString("hash"),
                                bookContactsConfigJsonObject.getString("data")
                        );
                    }
                }
            }
            // Add the per user book state into the PER_USER_BOOK_INFORMATION table
            PerUserBookInformationDataManager perUserBookInformationDataManager = new PerUserBookInformationDataManager(context);
            // Per-user state is keyed by the current account from KnowledgeApp plus bookId, so a
            // change of current account leads to a separate verify check for the same book.
            int accountId = KnowledgeApp.getInstance().getCurrentAccountUserId();

            // Applies the same clear, upsert or leave rule to the per-user table.
            if (bookUserStateJsonObject.length() == 0 && bookId != 0) {
                if (!perUserBookInformationDataManager.verify(accountId, bookId)) {
                    perUserBookInformationDataManager.insertPerUserBookState(accountId, bookId, "", "");
                } else {
                    perUserBookInformationDataManager.updatePerUserBookState(accountId, bookId, "", "");
                }
            } else if (bookUserStateJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!perUserBookInformationDataManager.verify(accountId, bookId)) {
                        perUserBookInformationDataManager.insertPerUserBookState(accountId, bookId,
                                bookUserStateJsonObject.getString("hash"),
                                bookUserStateJsonObject.getString("data"));
                    } else {
                        perUserBookInformationDataManager.updatePerUserBookState(accountId, bookId,
                                bookUserStateJsonObject.getString("hash"),
                                bookUserStateJsonObject.getString("data"));
                    }
                }
            }

            // Insert the books tutorials into the app database
            if (newBookJson.has("tutorials")) {
                // Tutorials are optional, but when present, hash and data are both required. They
                // are stored with BOOK scope under bookId.
                JSONObject tutorialsJson = newBookJson.getJSONObject("tutorials");
                TutorialsDataManager tutorialsDataManager = new TutorialsDataManager(context);
                if (!tutorialsDataManager.verify(TutorialScopeEnum.BOOK, bookId)) {
                    tutorialsDataManager.insertTutorials(TutorialScopeEnum.BOOK,
                            bookId,
                            tutorialsJson.getString("hash"),
                            tutorialsJson.getString("data"));
                } else {
                    tutorialsDataManager.updateTutorials(TutorialScopeEnum.BOOK,
                            bookId,
                            tutorialsJson.getString("hash"),
                            tutorialsJson.getString("data"));
                }
            }

            if (bookLiveStreamConfigJsonObject != null) {
                // liveStreamConfig, whether absent or empty, follows the same clearing rule as
                // supportConfig.
                if (bookLiveStreamConfigJsonObject.length() == 0 && bookId != 0) {
                    if (!bookAllDataManager.verifyLiveStreamConfig(bookId)) {
                        bookAllDataManager.insertLiveStreamConfig(bookId, "", "");
                    } else {
                        bookAllDataManager.updateLiveStreamConfig(bookId, "", "");
                    }
                } else if (bookLiveStreamConfigJsonObject.has("data")) {
                    if (bookId != 0) {
                        if (!bookAllDataManager.verifyLiveStreamConfig(bookId)) {
                            bookAllDataManager.insertLiveStreamConfig(
                                    bookId,
                                    bookLiveStreamConfigJsonObject.getString("hash"),
                                    bookLiveStreamConfigJsonObject.getString("data")
                            );
                        } else {
                            bookAllDataManager.updateLiveStreamConfig(
                                    bookId,
                                    bookLiveStreamConfigJsonObject.getString("hash"),
                                    bookLiveStreamConfigJsonObject.getString("data")
                            );
                        }
                    }
                }
            }
        } catch (JSONException je) {
            // A JSONException from any required key ends the bundle here. Sections already stored
            // stay stored, and later ones are not attempted.
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Synchronises the library for one site. It sets the registration flag and writes the site row
     * and shelves hash. It then removes stored shelves and book data no longer returned and hands
     * the per-user state over in bulk. Finally it upserts each shelf, each of its books' configs,
     * features, content configuration and content, and the tutorials. Deletion detection runs
     * before any shelf is rewritten, because it compares the rows currently stored with the server
     * list. Elapsed time is logged twice, once after deletions and once at the end.
     */
    public static void insertLibraryJson(Context context, String library_json_string) {
        // Start time for both timing logs. For example, a start at 10,000 ms and a finish at
        // 10,340 ms logs 340 milliseconds.
        DateTime now = DateTime.now();
        long nowInMillis = now.getMillis();
        SiteDataManger siteDataManger = new SiteDataManger(context);
        ShelvesDataManager shelvesDataManager = new ShelvesDataManager(context);
        PerUserBookInformationDataManager perUserBookInformationDataManager = new PerUserBookInformationDataManager(context);
        // Defaults to the app's current site. It is replaced by the id inside site.data when the
        // response has one, and it keys the shelves and tutorials afterwards.
        int currentSiteId = KnowledgeApp.getInstance().getSiteId();

        try {
            JSONObject libraryResponse = new JSONObject(library_json_string);
            // A missing flag counts as false, so every library response sets the
            // registrationIncomplete state in KnowledgeApp.
            if (libraryResponse.has("registrationIncomplete")) KnowledgeApp.getInstance()
                    .setRegistrationIncomplete(libraryResponse.getBoolean("registrationIncomplete"));
            else KnowledgeApp.getInstance().setRegistrationIncomplete(false);

            // Add the site information
            JSONObject siteObject = libraryResponse.getJSONObject("site");
            // site is required, since getJSONObject throws without it, but its data is optional.
            // The id is read as a string and parsed, so a non-numeric id throws
            // NumberFormatException, which the JSONException catch does not handle.
            if (siteObject.has("data")) {
                JSONObject siteData = siteObject.getJSONObject("data");
                currentSiteId = Integer.parseInt(siteData.getString("id"));
                if (!siteDataManger.verify(currentSiteId)) {
                    siteDataManger.insertSite(currentSiteId, siteObject.getString("hash"),
                            siteData.toString());
                } else {
                    siteDataManger.updateSite(currentSiteId, siteObject.getString("hash"),
                            siteData.toString());
                }
            }

            // Add the site's shelves
            JSONObject shelvesObject = libraryResponse.getJSONObject("shelves");
            // The shelves hash row is created when none is stored, replaced when it differs, and
            // left alone when equal. selectShelvesHash must return a non-null string, because
            // isEmpty and equals are called on it. The hash is written whether or not the shelves
            // carry data.
            if (shelvesDataManager.selectShelvesHash(currentSiteId).isEmpty()) {
                shelvesDataManager.insertShelvesHash(currentSiteId, shelvesObject.getString("hash"));
            } else if (!shelvesDataManager.selectShelvesHash(currentSiteId)
                    .equals(shelvesObject.getString("hash"))) {
                shelvesDataManager.updateShelvesHash(currentSiteId, shelvesObject.getString("hash"));
            }

            // Without shelves data, nothing below runs: no deletions, no shelf writes and no book
            // configs.
            if (shelvesObject.has("data")) {
                BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
                JSONObject shelvesResponseJsonObject = shelvesObject.getJSONObject("data");
                JSONArray shelvesArrayObject = shelvesResponseJsonObject.getJSONArray("shelves");

                ////////////////   DETECT DELETED BOOKS AND SHELVES   //////////////////////
                ShelfDataManager shelfDataManager = new ShelfDataManager(context);
                // Snapshot of the shelves currently stored for the site, taken before any shelf is
                // updated. It drives the deletion pass and is looped over again when an existing
                // shelf is updated.
                List<LibraryShelfModel> shelvesFromDB = shelfDataManager.getShelves(currentSiteId);

                // A null or empty snapshot, as on a site with no stored shelves, skips deletion
                // detection entirely.
                if (shelvesFromDB != null && shelvesFromDB.size() > 0) {
                    List<LibraryShelfModel> shelvesToDelete = new ArrayList<>();
                    List<LibraryBookModel> booksToDelete = new ArrayList<>();

                    // For each stored shelf, this scans the server shelves for a match. On the
                    // first match it compares that shelf's stored books with the server's book
                    // ids. Unmatched shelves and missing books are only collected here and deleted
                    // after the scan.
                    for (LibraryShelfModel shelfInDb : shelvesFromDB) {

                        boolean foundShelfInDb = false;
                        for (int i = 0; i < shelvesArrayObject.length(); i++) {
                            JSONObject libraryShelfModelObject = shelvesArrayObject.getJSONObject(i);
                            // A server shelf that has an id but no title matches nothing.
                            if (libraryShelfModelObject.has("id") && libraryShelfModelObject.has("title")) {

                                int id = libraryShelfModelObject.getInt("id");
                                String title = libraryShelfModelObject.getString("title");

                                // shelves without a positive id are matched by their title
                                if (shelfInDb.getId() > 0) {
                                    // For example, stored shelf id 4 matches server id 4 whatever
                                    // the title, while stored shelf id 0 titled Reading matches
                                    // any server shelf titled Reading.
                                    if (shelfInDb.getId() == id) {
                                        foundShelfInDb = true;
                                    }
                                } else {
                                    if (title.equals(shelfInDb.getTitle())) {
                                        foundShelfInDb = true;
                                    }
                                }
                            } else if (!libraryShelfModelObject.has("id")) {
                                // a shelf without an id is always treated as found
                                foundShelfInDb = true;
                                // This break leaves the scan before the book comparison, so a
                                // stored shelf matched this way has none of its books queued for
                                // deletion.
                                break;
                            }

                            // Runs only for the first matching server shelf. The break at the end
                            // stops the scan, so a later server shelf with the same id or title is
                            // never compared.
                            if (foundShelfInDb) {

                                JSONArray libraryBooksArray = null;
                                boolean hasShelfBooks = false;

                                if (libraryShelfModelObject.has("books")) {
                                    libraryBooksArray = libraryShelfModelObject.getJSONArray("books");
                                    hasShelfBooks = true;
                                }

                                // A matched server shelf without a books key empties the in-memory
                                // book list of the stored shelf, and none of its books are queued
                                // for deletion.
                                if (!hasShelfBooks) {
                                    shelfInDb.setBooks(new ArrayList<LibraryBookModel>());
                                } else {
                                    for (LibraryBookModel bookInDb : shelfInDb.getBooks()) {
                                        boolean foundBookInDb = false;
                                        // Each stored book is looked up by id in the server shelf.
                                        // For example, stored books 5 and 9 compared with server
                                        // books 9 and 11 queue only 5. Every server book entry
                                        // needs an integer id, or getInt throws.
                                        for (int j = 0; j < libraryBooksArray.length(); j++) {
                                            JSONObject libraryBookModelObject = libraryBooksArray.getJSONObject(j);

                                            if (bookInDb.getId() == libraryBookModelObject.getInt("id")) {
                                                foundBookInDb = true;
                                            }
                                        }
                                        if (!foundBookInDb) booksToDelete.add(bookInDb);
                                    }
                                }
                                break;
                            }
                        }

                        // A stored shelf that matched no server entry is queued, for example
                        // stored id 4 when the server now lists only 2 and 3.
                        if (!foundShelfInDb) {
                            shelvesToDelete.add(shelfInDb);
                        }
                    }
                    // Shelves are deleted first. The book check that follows looks only at the
                    // server list, not at which shelves remain stored.
                    for (LibraryShelfModel shelf : shelvesToDelete) {
                        shelfDataManager.deleteShelf(shelf.getTitle(), shelf.getId());
                    }
                    for (LibraryBookModel book : booksToDelete) {
                        // A book moved to another shelf is still in the library and keeps its data.
                        boolean bookOnAnotherShelf = false;
                        // Scans every server shelf, and optJSONArray lets shelves without books
                        // count as empty. For example, book 7 dropped from shelf A but listed on
                        // shelf B is kept, while book 7 absent from all shelves has its related
                        // data deleted.
                        for (int i = 0; i < shelvesArrayObject.length(); i++) {
                            JSONArray shelfBooks = shelvesArrayObject.getJSONObject(i).optJSONArray("books");
                            for (int j = 0; shelfBooks != null && j < shelfBooks.length(); j++) {
                                if (shelfBooks.getJSONObject(j).getInt("id") == book.getId()) bookOnAnotherShelf = true;
                            }
                        }
                        // The deletion itself is done in DatabaseService, which receives the same
                        // book table manager used for the rest of this import.
                        if (!bookOnAnotherShelf) DatabaseService.deleteBookRelatedDataFromDB(context, bookAllDataManager, book);
                    }
                }
                // Measured from the method start, so the figure includes the site and shelves hash
                // writes as well as the deletion pass.
                String insertShelvesTook = Long.toString((DateTime.now().getMillis() - nowInMillis));
                LogUtils.i(DatabaseService.LOG_TAG, "LIBRARY DELETES TOOK: " + insertShelvesTook + " milliseconds");

                // Add the site's per user book states
                perUserBookInformationDataManager.updateBlockPerUserBookStateEx(shelvesArrayObject);

                for (int i = 0; i < shelvesArrayObject.length(); i++) {
                    JSONObject libraryShelfModelObject = shelvesArrayObject.getJSONObject(i);
                    // A server shelf without an id is looked up and stored with id -1 together
                    // with its title and site.
                    int id = -1;
                    if (libraryShelfModelObject.has("id")) {
                        id = libraryShelfModelObject.getInt("id");
                    }

                    // Unlike the deletion pass, this loop requires every server shelf to have a
                    // books array. getJSONArray throws otherwise, which ends the import in the
                    // catch with later shelves and tutorials not written.
                    JSONArray libraryBooksArray = libraryShelfModelObject.getJSONArray("books");

                    //Insert the shelf data

                    if (!shelfDataManager.verify(id, libraryShelfModelObject.getString("title"),
                            currentSiteId)) {
                        // A new shelf row stores its books array as JSON text along with the id,
                        // title and site.
                        shelfDataManager.insert(id, libraryShelfModelObject.getString("title"),
                                currentSiteId, libraryBooksArray.toString());
                    } else {
                        // FIND THE EXISTING SHELF
                        for (LibraryShelfModel shelfInDb : shelvesFromDB) {
                            if ((shelfInDb.getId() == id) && (shelfInDb.getTitle() == libraryShelfModelObject.getString("title"))) {
                                shelfInDb.getBooks();
                            }
                        }

                        // every book entry must be a JSON object
                        for (int b = 0; b < libraryBooksArray.length(); b++) {
                            // getJSONObject throws JSONException for an entry that is not an
                            // object, so a malformed book entry aborts the import before this
                            // shelf is updated.
                            libraryBooksArray.getJSONObject(b);
                        }

                        // Replaces the shelf's stored books text with the server array.
                        shelfDataManager.update(id, libraryShelfModelObject.getString("title"),
                                currentSiteId, libraryBooksArray.toString());
                    }
                    // Insert the configs of all the shelf's books into the app database
                    for (int j = 0; j < libraryBooksArray.length(); j++) {
                        // Each book entry's config, features, content configuration and content
                        // are stored independently, and the content flag starts false for every
                        // book.
                        JSONObject libraryBookModelObject = libraryBooksArray.getJSONObject(j);
                        boolean atleast_one_content_available = false;
                        // Stays -1 when the config data has no id; the book config upsert then
                        // uses -1 as its key.
                        int bookId = -1;
                        if (libraryBookModelObject.has("bookConfig")) {
                            JSONObject bookConfigJsonObject = libraryBookModelObject.getJSONObject("bookConfig");

                            if (bookConfigJsonObject.has("data")) {
                                JSONObject bookConfigDataObject = bookConfigJsonObject.getJSONObject("data");

                                if (bookConfigDataObject.has("id")) {
                                    bookId = bookConfigDataObject.getInt("id");
                                }

                                if (!bookAllDataManager.verifyBookConfig(bookId)) {
                                    bookAllDataManager.insertBookConfig(bookId, bookConfigJsonObject.getString("hash"),
                                            bookConfigJsonObject.getString("data"));
                                } else {
                                    bookAllDataManager.updateBookConfig(bookId, bookConfigJsonObject.getString("hash"),
                                            bookConfigJsonObject.getString("data"));
                                }

                                // Verify if content feature is available for this book
                                if (bookConfigDataObject.has("features")) {
                                    // Same feature handling as insertBookJson: features are stored
                                    // when they have data, then read back, and the first CONTENT
                                    // feature sets the flag. Unlike insertBookJson, there is no
                                    // second check, so a book without a features key never sets
                                    // the flag and its content is not stored.
                                    JSONObject bookFeaturesJsonObject = bookConfigDataObject.getJSONObject("features");
                                    if (bookFeaturesJsonObject.length() > 0) {
                                        if (bookFeaturesJsonObject.has("data")) {
                                            if (bookId != 0) {
                                                if (!bookAllDataManager.verifyFeatures(bookId)) {
                                                    bookAllDataManager.insertFeatures(bookId, bookFeaturesJsonObject.getString("hash"),
                                                            bookFeaturesJsonObject.getString("data"));
                                                } else {
                                                    bookAllDataManager.updateFeatures(bookId, bookFeaturesJsonObject.getString("hash"),
                                                            bookFeaturesJsonObject.getString("data"));
                                                }
                                            }
                                        }
                                    }
                                    // selectFeatures must return a non-null model. The flag reads
                                    // the stored row, which may come from an earlier sync when
                                    // this response's features object is empty.
                                    BookFeatureListHashModel bookFeaturesJsonResponse = bookAllDataManager.selectFeatures(bookId);
                                    if (bookFeaturesJsonResponse.getData() != null) {
                                        for (BookFeatureModel feature : bookFeaturesJsonResponse.getData().getFeatures()) {
                                            if (feature.getTypeId() == BookFeatureModel.CONTENT) {
                                                if (feature.getEnabled().equals(EnablementStateEnum.ENABLED)) {
                                                    atleast_one_content_available = true;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (atleast_one_content_available) {
                            if (libraryBookModelObject.has("contentConfig")) {
                                JSONObject bookContentConfigJsonObject = libraryBookModelObject.getJSONObject("contentConfig");
                                // The Gson parse of contentConfig supplies the content id. For
                                // example, data id 88 means the content below is checked and
                                // stored under 88. Without data, contentId stays -1, and neither
                                // the content configuration nor the content is written.
                                ContentConfigHashModel bookConfigWithHashJsonResponse = KnowledgeApp.getInstance()
                                        .getGsonInstance().fromJson(bookContentConfigJsonObject.toString(),
                                                ContentConfigHashModel.class);
                                int contentId = -1;

                                if (bookConfigWithHashJsonResponse != null && bookConfigWithHashJsonResponse.getData() != null) {
                                    contentId = bookConfigWithHashJsonResponse.getData().getId();
                                }

                                if (bookContentConfigJsonObject.has("data")) {
                                    if (!bookAllDataManager.verifyContentConfig(bookId)) {
                                        bookAllDataManager.insertContentConfig(bookId, bookContentConfigJsonObject.getString("hash"),
                                                bookContentConfigJsonObject.getString("data"));
                                    } else {
                                        bookAllDataManager.updateContentConfig(bookId, bookContentConfigJsonObject.getString("hash"),
                                                bookContentConfigJsonObject.getString("data"));
                                    }
                                }

                                // Content goes through ContentSummaryDataManager here, not the
                                // book table manager used by insertBookJson and insertContentJson.
                                // It is written only when contentConfig supplied a content id and
                                // the content object has data.
                                if (libraryBookModelObject.has("content") && -1 != contentId) {
                                    ContentSummaryDataManager contentsDataManager = new ContentSummaryDataManager(context);
                                    JSONObject contentJsonObject = libraryBookModelObject.getJSONObject("content");
                                    if (contentJsonObject.has("data")) {
                                        if (!contentsDataManager.verify(contentId)) {
                                            contentsDataManager.insertBookContents(contentId, id,
                                                    contentJsonObject.getString("hash"),
                                                    contentJsonObject.getString("data"));
                                        } else {
                                            contentsDataManager.updateBookContents(contentId, id,
                                                    contentJsonObject.getString("hash"),
                                                    contentJsonObject.getString("data"));
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Tutorials are optional; when present, hash and data are both required, and the row
            // is keyed by currentSiteId.
            if (libraryResponse.has("tutorials")) {
                JSONObject tutorialsJson = libraryResponse.getJSONObject("tutorials");
                TutorialsDataManager tutorialsDataManager = new TutorialsDataManager(context);
                if (!tutorialsDataManager.verify(TutorialScopeEnum.BOOK, currentSiteId)) {
                    tutorialsDataManager.insertTutorials(TutorialScopeEnum.BOOK,
                            currentSiteId,
                            tutorialsJson.getString("hash"),
                            tutorialsJson.getString("data"));
                } else {
                    tutorialsDataManager.updateTutorials(TutorialScopeEnum.BOOK,
                            currentSiteId,
                            tutorialsJson.getString("hash"),
                            tutorialsJson.getString("data"));
                }
            }
        } catch (JSONException je) {
            // A JSONException anywhere above skips the remaining steps. Control still reaches the
            // final timing log, since the log lines come after the catch.
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }

        String insertLibraryTook = Long.toString((DateTime.now().getMillis() - nowInMillis));
        LogUtils.i(DatabaseService.LOG_TAG, "LIBRARY INSERT TOOK: " + insertLibraryTook + " milliseconds");
    }

    /**
     * A lighter variant of insertLibraryJson. It sets the registration flag, upserts the site when
     * site has data, and stores the shelves data object as one text row per site in the
     * lightweight shelves table. Shelves are processed only inside the site branch because they
     * are keyed by the id read from site.data. A response without site data therefore stores no
     * shelves. Parse errors are printed with printStackTrace rather than logged through LogUtils.
     */
    public static void insertLibrarySummaryJson(Context context, String library_summary_json_string) {
        LightweightShelvesDataManager lightweightShelvesDataManager = new LightweightShelvesDataManager(context);
        try {
            JSONObject librarySummaryResponse = new JSONObject(library_summary_json_string);
            if (librarySummaryResponse.has("registrationIncomplete")) KnowledgeApp.getInstance()
                    .setRegistrationIncomplete(librarySummaryResponse.getBoolean("registrationIncomplete"));
            else KnowledgeApp.getInstance().setRegistrationIncomplete(false);

            if (librarySummaryResponse.has("site")) {
                SiteDataManger siteDataManger = new SiteDataManger(context);

                JSONObject siteObject = librarySummaryResponse.getJSONObject("site");

                if (siteObject.has("data")) {
                    JSONObject siteData = siteObject.getJSONObject("data");

                    // Parsed from a string as in insertLibraryJson. Unlike there, this method has
                    // no fallback to KnowledgeApp's site id, which is why shelves depend on site
                    // data.
                    int currentSiteId = Integer.parseInt(siteData.getString("id"));

                    if (!siteDataManger.verify(currentSiteId)) {
                        siteDataManger.insertSite(currentSiteId, siteObject.getString("hash"),
                                siteData.toString());
                    } else {
                        siteDataManger.updateSite(currentSiteId, siteObject.getString("hash"),
                                siteData.toString());
                    }
                    if (librarySummaryResponse.has("shelves")) {
                        JSONObject libraryShelvesObject = librarySummaryResponse.getJSONObject("shelves");

                        if (libraryShelvesObject.has("data")) {
                            JSONObject libraryShelvesData = libraryShelvesObject.getJSONObject("data");
                            // Stores the whole shelves data object re-serialized, with no hash and
                            // no deletion or per-book processing.
                            if (lightweightShelvesDataManager.verify(currentSiteId)) {
                                lightweightShelvesDataManager.update(currentSiteId, libraryShelvesData.toString());
                            } else {
                                lightweightShelvesDataManager.insert(currentSiteId, libraryShelvesData.toString());
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Upserts one community's folder data, as hash and data strings keyed by communityId, and
     * ignores responses without data. The stored data is replaced as a whole, whereas
     * insertCommunityPaginatedJson merges topics.
     */
    public static void insertCommunityJson(Context context, String json, int communityId) {
        CommunityFoldersDataManager cfdm = new CommunityFoldersDataManager(context);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                if (cfdm.verify(communityId)) {
                    cfdm.update(communityId, jsonObject.getString("hash"), jsonObject.getString("data"));
                } else {
                    cfdm.insert(communityId, jsonObject.getString("hash"), jsonObject.getString("data"));
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Merges one page of community topics into the stored folder data instead of replacing it. For
     * an existing community it loads the stored model and replaces each stored topic whose id
     * matches an incoming one. It appends incoming topics not yet stored and writes the merged
     * model back. A community with no stored row is inserted from the page as it is.
     */
    public static void insertCommunityPaginatedJson(Context context, String json, int communityId) {
        CommunityFoldersDataManager cfdm = new CommunityFoldersDataManager(context);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                if (cfdm.verify(communityId)) {
                    // The page is parsed with the app's Gson instance, but the merged result is
                    // re-serialized with a new Gson. The hash and data written come from that
                    // result, so the hash stored is the one already in the table rather than the
                    // page's.
                    CommunityFoldersHashModel jsonObjectFromJsonString = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(json, CommunityFoldersHashModel.class);
                    CommunityFoldersHashModel foldersHashCurrent = cfdm.selectById(communityId);
                    List<CommunityTopicModel> topicModelsFoundNotExisting = new ArrayList<>();

                    // If either side lacks data or a topic list, no merge happens and the stored
                    // model is written back unchanged.
                    if (foldersHashCurrent.getData() != null && foldersHashCurrent.getData().getTopics() != null &&
                            jsonObjectFromJsonString.getData() != null && jsonObjectFromJsonString.getData().getTopics() != null) {

                        // For example, stored topics 1 and 2 and a page with 2 and 3 give 1, the
                        // page's version of 2 in its old position, then 3 appended. Every stored
                        // topic with a matching id is replaced, so duplicate stored ids are all
                        // overwritten.
                        for (CommunityTopicModel topic : jsonObjectFromJsonString.getData().getTopics()) {
                            boolean foundTopicModel = false;

                            for (int i = 0; i < foldersHashCurrent.getData().getTopics().size(); i++) {
                                CommunityTopicModel topicInDb = foldersHashCurrent.getData().getTopics().get(i);
                                if (topic.getId() == topicInDb.getId()) {
                                    foldersHashCurrent.getData().getTopics().set(i, topic);
                                    foundTopicModel = true;
                                }
                            }
                            // New topics are collected and appended only after the loop, so later
                            // page topics are compared only with topics that were already stored.
                            // A page listing an unstored id twice therefore appends it twice.
                            if (!foundTopicModel) topicModelsFoundNotExisting.add(topic);
                        }
                        foldersHashCurrent.getData().getTopics().addAll(topicModelsFoundNotExisting);
                    }
                    String modifiedJsonCurrentString = new Gson().toJson(foldersHashCurrent);
                    jsonObject = new JSONObject(modifiedJsonCurrentString);

                    cfdm.update(communityId, jsonObject.getString("hash"), jsonObject.getString("data"));

                } else {
                    cfdm.insert(communityId, jsonObject.getString("hash"), jsonObject.getString("data"));
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Standalone version of the collaborateConfig step in insertBookJson. For a non-zero bookId,
     * an empty object clears the row to empty hash and data and an object with data upserts it.
     * Anything else, or bookId 0, writes nothing.
     */
    public static void insertCommunityConfigJson(Context context, String json, int bookId) {
        try {
            JSONObject bookCommunityConfigJsonObject = new JSONObject(json);
            BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(context);
            if (bookCommunityConfigJsonObject.length() == 0 && bookId != 0) {
                if (!bookAllDataManager.verifyCommunityConfig(bookId)) {
                    bookAllDataManager.insertCommunityConfig(bookId, "", "");
                } else {
                    bookAllDataManager.updateCommunityConfig(bookId, "", "");
                }
            } else if (bookCommunityConfigJsonObject.has("data")) {
                if (bookId != 0) {
                    if (!bookAllDataManager.verifyCommunityConfig(bookId)) {
                        bookAllDataManager.insertCommunityConfig(bookId, bookCommunityConfigJsonObject.getString("hash"),
                                bookCommunityConfigJsonObject.getString("data"));
                    } else {
                        bookAllDataManager.updateCommunityConfig(bookId, bookCommunityConfigJsonObject.getString("hash"),
                                bookCommunityConfigJsonObject.getString("data"));
                    }
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Upserts each user in the users array under the pair communityId and user id, and skips
     * entries without data. Every entry needs an integer id. A failure on one entry stops the
     * users after it, while earlier ones stay written.
     */
    public static void insertCommunityUserDataJson(Context context, int communityId, String json) {
        CommunityUsersDataManager cdm = new CommunityUsersDataManager(context);
        try {
            JSONObject communityResponse = new JSONObject(json);
            if (communityResponse.has("users")) {
                JSONArray users = communityResponse.getJSONArray("users");

                for (int i = 0; i < users.length(); i++) {
                    JSONObject userInfoObject = users.getJSONObject(i);
                    int userId = userInfoObject.getInt("id");
                    if (userInfoObject.has("data")) {
                        if(cdm.verifyUser(communityId, userId)) {
                            cdm.updateUser(communityId, userId, userInfoObject.getString("hash"),
                                    userInfoObject.getString("data"));
                        } else {
                            cdm.insertUser(communityId, userId, userInfoObject.getString("hash"),
                                    userInfoObject.getString("data"));
                        }
                    }
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

    /**
     * Stores a batch of messages for one topic, each row holding the message's full JSON text. A
     * new message is inserted without any timestamp check. An existing one is rewritten only when
     * its timestamp is later than the stored one or it carries an attachment, and it is removed
     * when its deleted flag is true.
     */
    public static void insertCommunityMessageJson(Context context, String json, int communityId, int topicId) {
        CommunityMessagesDataManager mdm = new CommunityMessagesDataManager(context);
        try {
            JSONObject messagesObject = new JSONObject(json);
            if (messagesObject.has("messages")) {
                JSONArray messages = messagesObject.getJSONArray("messages");
                long dateLastUpdated;

                for (int i = 0; i < messages.length(); i++) {
                    JSONObject senderInfoObject = messages.getJSONObject(i);
                    int messageId = senderInfoObject.getInt("id");

                    if (mdm.verifyMessage(communityId, topicId, messageId)) {
                        // Uses dateLastUpdated when present and dateCreated otherwise. An existing
                        // message with neither key throws, which stops the rest of the batch.
                        if(senderInfoObject.has("dateLastUpdated")){
                            dateLastUpdated = senderInfoObject.getLong("dateLastUpdated");
                        } else {
                            dateLastUpdated = senderInfoObject.getLong("dateCreated");
                        }
                        // The stored message is read back to compare times, and the two Calendar
                        // objects compare their millisecond values. For example, stored 1,000 and
                        // incoming 1,500 cause an update, while equal values do not unless an
                        // attachment is present.
                        CommunityMessageModel message = mdm.selectCommunityMessage(communityId, topicId, messageId);
                        Calendar messageLastUpdatedCal = Calendar.getInstance();
                        messageLastUpdatedCal.setTimeInMillis(message.getDateLastUpdated());
                        Calendar dateLastUpdatedCal = Calendar.getInstance();
                        dateLastUpdatedCal.setTimeInMillis(dateLastUpdated);

                        if (dateLastUpdatedCal.after(messageLastUpdatedCal) || senderInfoObject.has("attachment")) {
                            mdm.updateCommunityMessage(communityId, topicId, messageId, senderInfoObject.toString());
                        }
                        // Removal comes after the possible update, so a deleted message may be
                        // rewritten first and then removed. The deleted flag is checked only for
                        // messages already stored; a new message is inserted even when it is
                        // marked deleted.
                        if (senderInfoObject.has("deleted")) {
                            boolean deleted = senderInfoObject.getBoolean("deleted");
                            if (deleted) {
                                mdm.removeCommunityMessage(communityId, topicId, messageId);
                            }
                        }

                    } else {
                        mdm.insertCommunityMessage(communityId, topicId, messageId, senderInfoObject.toString());
                    }
                }
            }
        } catch (JSONException je) {
            LogUtils.e(DatabaseService.LOG_TAG, je.getMessage());
        }
    }

}
