/*
 * Wraps the book-level REST endpoints in one shared service: announcements, content chapters, user
 * profile config, media and page uploads, assessments, surveys, contacts, field access and
 * per-user storage items. Each public method fills the {…} placeholders of a path template from
 * its request object. GET calls add the session id and other values as encoded query parameters;
 * POST and PUT calls carry them in a form or multipart body. The call is enqueued on the inherited
 * OkHttp client. Most response handlers run the same chain: evaluateResponse, parse the body as
 * APIResponse, the standalone invalid-session check, then either an error callback or a
 * Gson-parsed model handed to the method's listener, sometimes after the raw JSON is written
 * through JsonDatabaseService.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.solvoto.devel.R;
import com.solvoto.devel.communication.assessment.BookAssessmentRequest;
import com.solvoto.devel.communication.book.AnnouncementRequest;
import com.solvoto.devel.communication.book.BookPageRequest;
import com.solvoto.devel.communication.book.BookSurveyRequest;
import com.solvoto.devel.communication.book.GetBookAndContentInfoRequest;
import com.solvoto.devel.communication.book.GetBookAnnouncementRequest;
import com.solvoto.devel.communication.book.GetBookContactsRequest;
import com.solvoto.devel.communication.book.GetBookServicesAndContentRequest;
import com.solvoto.devel.communication.book.GetBookSingleFeatureRequest;
import com.solvoto.devel.communication.book.GetContactDetailsRequest;
import com.solvoto.devel.communication.book.GetContactTopicRequest;
import com.solvoto.devel.communication.book.PostAddContentPageRequest;
import com.solvoto.devel.communication.book.PostRecordEventRequest;
import com.solvoto.devel.communication.book.ProfileFieldAccessRequest;
import com.solvoto.devel.communication.book.SurveyResultsRequest;
import com.solvoto.devel.communication.book.UserProfileRequest;
import com.solvoto.devel.communication.storage.GetStorageItemsRequest;
import com.solvoto.devel.communication.storage.PostArchiveStorageItemRequest;
import com.solvoto.devel.communication.storage.PostRemoveStorageItemRequest;
import com.solvoto.devel.communication.storage.PostStorageItemRequest;
import com.solvoto.devel.communication.storage.PutStorageItemRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.announcements.AnnouncementListModel;
import com.solvoto.devel.model.announcements.AnnouncementModel;
import com.solvoto.devel.model.announcements.AnnouncementPublishStateEnum;
import com.solvoto.devel.model.assessment.AssessmentListResponseModel;
import com.solvoto.devel.model.book.AddContentChapterPageResponseModel;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookSurveysModel;
import com.solvoto.devel.model.book.ContentResponseModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.contact.ContactDetailsHashModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.contact.ContactListModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.storage.AddStorageItemResponseModel;
import com.solvoto.devel.model.storage.StorageItemListModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.model.survey.SurveyResultModel;
import com.solvoto.devel.model.survey.SurveyResultUserAnswerListModel;
import com.solvoto.devel.model.survey.SurveyUserListResponseModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.UserListResponseModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.network.InvalidSessionListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.MediaUtils;
import com.solvoto.devel.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Extends BaseOkHttpService, which supplies the client field every method enqueues calls on. It
 * also supplies the context field used for string resources and for JsonDatabaseService writes.
 */
public class V3BookService extends BaseOkHttpService {
    /**
     * getName() gives the fully qualified class name, so every log line from this class is tagged
     * com.solvoto.devel.apiv3Services.V3BookService, not the simple name.
     */
    private static final String LOG_TAG = V3BookService.class.getName();
    /**
     * The single instance handed out by getInstance; it stays null until the first call and is
     * then reused for the life of the process.
     */
    private static V3BookService instance = null;

    /**
     * Path templates that are appended to KnowledgeApp's API endpoint. Each {name} marker is
     * swapped for a value with String.replaceAll, which takes a regex, so callers escape the
     * braces as \\{ and \\}. A marker nobody replaces stays literally in the URL. Example:
     * GET_BOOK_SERVICES_AND_CONTENT with bookId 42 becomes /api/books/42/all.
     */
    private static final String GET_BOOK_SERVICES_AND_CONTENT = "/api/books/{bookId}/all";
    private static final String GET_CONTENT_CHAPTERS = "/api/contents/{contentId}";
    private static final String GET_USER_PROFILE_CONFIG = "/api/books/{bookId}/user-profile/config";
    private static final String GET_CONTACTS = "/api/books/{bookId}/contacts";
    private static final String GET_CONTACTS_WITH_ACTIVITY = "/api/books/{bookId}/contacts/with-activity";
    private static final String GET_CONTACT_DETAILS = "/api/books/{bookId}/contacts/{userId}";
    /**
     * Takes three ids: the book, the contact whose fields are read (userId) and the viewer
     * (viewerUserId). getRequestorsFieldAccess fills all three.
     */
    private static final String GET_REQUESTORS_FIELD_ACCESS = "/api/books/{bookId}/contacts/{userId}/viewers/{viewerUserId}/fields";
    private static final String GET_THIS_BOOK_ANNOUNCEMENTS = "/api/books/{bookId}/announcements";
    /**
     * Differs from GET_THIS_BOOK_ANNOUNCEMENTS only by the trailing /all. getAllBookAnnouncements
     * parses this reply into a list model, while getBookAnnouncements stores its reply without
     * parsing it.
     */
    private static final String GET_ALL_BOOK_ANNOUNCEMENTS = "/api/books/{bookId}/announcements/all";
    /**
     * EDIT_ANNOUNCEMENT below is the same path. The HTTP verb alone picks the operation:
     * getAllBookAnnouncement reads it with GET and updateAnnouncement writes it with PUT.
     */
    private static final String GET_BOOK_ANNOUNCEMENT = "/api/books/{bookId}/announcements/{announcementId}";
    private static final String GET_ASSESSMENTS = "/api/books/{bookId}/assessments";
    private static final String GET_USERS = "/api/books/{bookId}/users";
    private static final String GET_CONTACT_TOPIC = "/api/books/{bookId}/contacts/{userId}/topic";
    private static final String GET_SURVEYS = "/api/books/{bookId}/surveys";
    private static final String GET_SURVEY_RESULTS = "/api/books/{bookId}/surveys/{surveyId}/results";
    private static final String GET_SURVEY_QUESTION_RESULTS = "/api/books/{bookId}/surveys/{surveyId}/questions/{questionId}/results";
    private static final String GET_SURVEY_USERS_WITH_PROGRESS = "/api/books/{bookId}/surveys/{surveyId}/users-with-progress";

    /**
     * Every storage path is scoped by both bookId and userId. Archive, unarchive and remove send
     * the item ids in the form body rather than in the path.
     */
    private static final String POST_STORAGE_ITEM = "/api/books/{bookId}/storage/{userId}/items/add";
    private static final String GET_STORAGE_ITEMS = "/api/books/{bookId}/storage/{userId}/items";
    private static final String POST_ARCHIVE_STORAGE_ITEM = "/api/books/{bookId}/storage/{userId}/items/archive";
    private static final String POST_UNARCHIVE_STORAGE_ITEM = "/api/books/{bookId}/storage/{userId}/items/unarchive";
    private static final String POST_REMOVE_STORAGE_ITEM = "/api/books/{bookId}/storage/{userId}/items/remove";
    /**
     * This is the only storage template with an item id in the path. editStorageItem sends a PUT
     * to it with a multipart body.
     */
    private static final String PUT_STORAGE_ITEM = "/api/books/{bookId}/storage/{userId}/items/{itemId}";

    /**
     * Used by postRecordEvent, which has no listener and only logs what comes back.
     */
    private static final String POST_THIS_BOOK_RECORD_EVENT = "/api/books/{bookId}/record-event";
    /**
     * Keyed by contentId and chapterId with no bookId, unlike most templates here. contentAddPage
     * fills both placeholders.
     */
    private static final String POST_CONTENT_ADD_PAGE = "/api/contents/{contentId}/chapters/{chapterId}/pages/add";

    private static final String ADD_MEDIA = "/api/books/{bookId}/media/add";
    private static final String ADD_ANNOUNCEMENT = "/api/books/{bookId}/announcements/add";
    /**
     * Identical to GET_BOOK_ANNOUNCEMENT; updateAnnouncement sends a PUT to it.
     */
    private static final String EDIT_ANNOUNCEMENT = "/api/books/{bookId}/announcements/{announcementId}";
    /**
     * The only template with four placeholders. updateFieldAccess fills all four before sending a
     * PUT with the new state.
     */
    private static final String PUT_FIELD_ACCESS_CHANGE = "/api/books/{bookId}/contacts/{userId}/viewers/{viewerUserId}/fields/{fieldId}";
    /**
     * POSTed by postAnnouncementMarkAsRead. Its form always asks the server to include all
     * previous announcements.
     */
    private static final String POST_ANNOUNCEMENT_MARK_AS_READ = "/api/books/{bookId}/announcements/{announcementId}/mark-as-read";
    private static final String PUBLISH_ANNOUNCEMENT = "/api/books/{bookId}/announcements/{announcementId}/publish";

    /**
     * Protected, so code outside this package and its subclasses must obtain the service through
     * getInstance. The context goes to the base class, which keeps it for later string lookups and
     * database writes.
     */
    protected V3BookService(Context context) {
        super(context);
    }

    /**
     * Lazily creates the shared instance. Only the context passed on the very first call reaches
     * the constructor. Later calls ignore their argument and return the same object, so that first
     * context is used for every later resource lookup and database write.
     */
    public static V3BookService getInstance(Context context) {
        // The null check is what makes the instance shared: once it has been set, no second
        // V3BookService is ever built through this method.
        if (instance == null) {
            instance = new V3BookService(context);
        }
        return instance;
    }

    /***** getBookServicesAndContent *****/
    public interface BookServicesAndContentListener extends InvalidSessionListener {
        /**
         * Gets the parsed /all payload. It is called only after both JsonDatabaseService writes
         * have finished, so stored data is already current when the callback runs.
         */
        void onBookServicesAndContent(BookAllModel services);
        /**
         * Gets the server's own APIError when the response carries one. On a transport failure it
         * gets an APIError built from the localized network_generic_error string.
         */
        void onBookServicesAndContentError(APIError error);
    }

    /**
     * Fetches the combined book payload in one GET. Unlike the other methods, every hash parameter
     * is added unconditionally, empty or not, together with osVersion and clientVersion. The
     * listener type also extends InvalidSessionListener, which allows the extra session check in
     * the response handler below.
     */
    public void getBookServicesAndContent(GetBookServicesAndContentRequest request, BookServicesAndContentListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_BOOK_SERVICES_AND_CONTENT;
        // Here the placeholder is replaced on the full URL after the endpoint base has been
        // prepended. Because the base contains no {bookId} marker, the result is the same as
        // replacing in the template alone.
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            // addParameterEncoded returns the builder, so one chained expression builds the whole
            // query string. osVersion is composed as the release string, a space, and the device
            // name in parentheses, for example "13 (SomeDevice)".
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("announcementsHash", request.getAnnouncementsHash())
                    .addParameterEncoded("userProfileConfigHash", request.getUserProfileConfigHash())
                    .addParameterEncoded("userStateHash", request.getUserStateHash())
                    .addParameterEncoded("posterHash", request.getPosterHash())
                    .addParameterEncoded("featuresHash", request.getFeaturesHash())
                    .addParameterEncoded("collaborateConfigHash", request.getCollaborateConfigHash())
                    .addParameterEncoded("forumConfigHash", request.getForumConfigHash())
                    .addParameterEncoded("tutorialsHash", request.getTutorialsHash())
                    .addParameterEncoded("contactsConfigHash", request.getContactsConfigHash())
                    .addParameterEncoded("supportConfigHash", request.getSupportConfigHash())
                    .addParameterEncoded("liveStreamConfigHash", request.getLiveStreamConfigHash())
                    .addParameterEncoded("osVersion", Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")")
                    .addParameterEncoded("clientVersion", KnowledgeApp.getInstance().getClientVersion())
            ;
        } catch (Exception e) {
            // If anything throws while the URL is built, the exception message is logged and the
            // method returns. No call is made, and the listener gets no callback at all, not even
            // the error method.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // The tag is stored on the Request and can be read back from the Call, for example to find
        // in-flight calls. It does not change what goes over the wire.
        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("GET_BOOK_SERVICES_AND_CONTENT")
                .build();

        // enqueue runs the call asynchronously, so this method returns before any response.
        // Results reach the caller only through the listener. The OkHttp Callback is passed in
        // wrapped by OkHttpService.SimpleCallback.
        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers transport problems such as no connection or a timeout, where no
                // HTTP response exists. The IOException detail is logged nowhere beyond this fixed
                // message.
                LogUtils.e(LOG_TAG, "Book Services and Content has failed");

                if (listener != null) {
                    // The listener null check here means a caller can pass null and still make the
                    // request. The success path further down, however, calls the listener without
                    // a check.
                    listener.onBookServicesAndContentError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // When NetworkServiceUtils.evaluateResponse returns true it has dealt with the
                // response itself. This handler then stops, and neither listener method is called
                // from here.
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                // response.body().string() reads and consumes the body, so it can be called only
                // once. The text is placed in a Message bundle under the key "json" and read
                // straight back, so json below holds that same text.
                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                // Parsing the body as APIResponse first exposes the error field tested below. The
                // full BookAllModel is parsed afterwards from the same json string.
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                // When evaluateStandaloneInvalidSession reports an invalid session for this
                // context, the handler stops. No data is stored and no listener method runs.
                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Only this method also passes the listener to evaluateInvalidSession. That works
                // because BookServicesAndContentListener extends InvalidSessionListener, while
                // every other listener in this class extends BaseEndpointListener.
                if (NetworkServiceUtils.evaluateInvalidSession(err, listener)) {
                    return;
                }

                // A non-null error means the server rejected the request. The listener gets that
                // APIError, and nothing is written to JsonDatabaseService.
                if (err.getError() != null) {
                    listener.onBookServicesAndContentError(err.getError());
                }
                else {
                    // The model is parsed before storage. If Gson throws here, the exception
                    // leaves onResponse before either insert runs, so the database keeps its
                    // previous copy.
                    BookAllModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, BookAllModel.class);

                    // The same raw json is stored twice: keyed by bookId through
                    // insertBookAllJson, and again through insertBookJson, which takes no id. Both
                    // writes finish before the listener is called.
                    JsonDatabaseService.insertBookAllJson(context, request.getBookId(), json);
                    JsonDatabaseService.insertBookJson(context, json);

                    // Runs last, after both writes, so a listener that reads JsonDatabaseService
                    // during the callback sees this response.
                    listener.onBookServicesAndContent(model);
                }
            }
        }));
    }

    /***** getBookAnnouncements *****/
    public interface BookAnnouncementsListener extends BaseEndpointListener {
        /**
         * Carries no data. By the time it fires, the reply has already been written through
         * insertAnnouncementJson for the requested bookId.
         */
        void onBookAnnouncements();
    }

    /**
     * Fetches the current announcements and stores the raw JSON rather than parsing it. The
     * listener has no error method: transport failures and storage exceptions are only logged. The
     * error field is not tested, so any body that passes the session check is stored.
     */
    public void getBookAnnouncements(GetBookSingleFeatureRequest request, BookAnnouncementsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_THIS_BOOK_ANNOUNCEMENTS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId());

            // getHash() is dereferenced without a null check, so the request must return a
            // non-null string. An empty string leaves announcementsHash out of the query.
            if (!request.getHash().isEmpty()) {
                build.addParameterEncoded("announcementsHash", request.getHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getBookAnnouncements")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only logs. BookAnnouncementsListener has no error callback, so the caller gets
                // no notification when the network fails.
                LogUtils.e(LOG_TAG, "Book Announcements has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                // This is the only check run on the parsed APIResponse in this method. After it,
                // the raw text goes to storage whatever it contains.
                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // insertAnnouncementJson and the callback share one try block. If either throws,
                // the exception is logged as a JSON parsing error and no further callback happens.
                try {
                    JsonDatabaseService.insertAnnouncementJson(context, json, request.getBookId());

                    listener.onBookAnnouncements();
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getAllBookAnnouncement *****/
    public interface BookAnnouncementListener extends BaseEndpointListener {
        /**
         * Gets the single announcement parsed as an AnnouncementModel. Nothing is stored by
         * getAllBookAnnouncement before this call.
         */
        void onBookAnnouncement(AnnouncementModel model);
        /**
         * Gets the server's APIError, or an APIError built from network_generic_error when the
         * transport fails and the listener is non-null.
         */
        void onBookAnnouncementError(APIError error);
    }

    /**
     * Fetches one announcement, identified by bookId and announcementId, with a GET that carries
     * only the session id. Nothing is written to JsonDatabaseService.
     */
    public void getAllBookAnnouncement(GetBookAnnouncementRequest request, BookAnnouncementListener listener) {
        // Method calls bind tighter than +, so both replaceAll calls rewrite the template constant
        // first and the endpoint base is prepended afterwards. With bookId 3 and announcementId 9
        // the path becomes /api/books/3/announcements/9.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_BOOK_ANNOUNCEMENT
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{announcementId\\}", String.valueOf(request.getAnnouncementId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getBookAnnouncement")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported through the error method with the localized
                // generic network text. The IOException itself is dropped.
                if (listener != null) {
                    listener.onBookAnnouncementError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The error check comes before the full parse, so an error reply is never read as
                // an AnnouncementModel. The success-path parse is not inside a try block.
                if (err.getError() != null) {
                    listener.onBookAnnouncementError(err.getError());
                }
                else {
                    AnnouncementModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AnnouncementModel.class);
                    listener.onBookAnnouncement(model);
                }
            }
        }));
    }

    /***** getAllBookAnnouncements *****/
    public interface BookAllAnnouncementsListener extends BaseEndpointListener {
        /**
         * The only callback. Transport failures and parse errors are logged without notifying the
         * listener.
         */
        void onBookAllAnnouncements(AnnouncementListModel models);
    }

    /**
     * Fetches every announcement of the book from the /all path. Only the session id is sent, with
     * no hash.
     */
    public void getAllBookAnnouncements(GetBookSingleFeatureRequest request, BookAllAnnouncementsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_ALL_BOOK_ANNOUNCEMENTS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getAllBookAnnouncements")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book All Announcements has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                // This session check is the only use of the parsed APIResponse here. An error
                // reply therefore still goes on to be parsed as AnnouncementListModel below.
                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Parsing and the callback share one try block, so an exception thrown inside
                // onBookAllAnnouncements is also caught and logged as a JSON parsing error.
                try {
                    AnnouncementListModel models = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AnnouncementListModel.class);
                    listener.onBookAllAnnouncements(models);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** postAnnouncementMarkAsRead *****/
    public interface BookAnnouncementReadListener extends BaseEndpointListener {
        /**
         * Fires with no data once the POST has passed evaluateResponse.
         */
        void onBookAnnouncementRead();
    }

    /**
     * Marks an announcement read with a form POST. The response body is never read or parsed, so
     * onBookAnnouncementRead fires for any reply that evaluateResponse does not handle, whatever
     * the server put in it.
     */
    public void postAnnouncementMarkAsRead(AnnouncementRequest request, BookAnnouncementReadListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_ANNOUNCEMENT_MARK_AS_READ;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{announcementId\\}", String.valueOf(request.getAnnouncementId()));

        RequestBody body;
        try {
            // FormBody sends application/x-www-form-urlencoded fields. includeAllPrevious is
            // always "true" and v is always "2"; only sessionId comes from the request.
            body = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("includeAllPrevious", "true")
                    .add("v", "2")
                    .build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("postAnnouncementMarkAsRead")
                .post(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Announcement Mark as Read has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This is the only check on the reply. There is no APIResponse parse or session
                // check before the success callback.
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                // Guarded by a null check, so passing a null listener is allowed here. A transport
                // failure only logs.
                if (listener != null) {
                    listener.onBookAnnouncementRead();
                }
            }
        }));
    }

    /***** publishAnnouncement *****/
    public interface BookAnnouncementPublishListener extends BaseEndpointListener {
        /**
         * Gets no data when the server accepts the publish.
         */
        void onBookAnnouncementPublished();
        void onBookAnnouncementError(APIError error);
    }

    /**
     * POST with a form body. A network failure and a server error both go to
     * onBookAnnouncementError.
     */
    public void publishAnnouncement(AnnouncementRequest request, BookAnnouncementPublishListener listener) {
        // The template is concatenated first and the placeholders are replaced on the whole URL in
        // two separate statements.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + PUBLISH_ANNOUNCEMENT;

        // bookId and announcementId both go through String.valueOf, so with bookId 5 and
        // announcementId 12 the path ends /api/books/5/announcements/12/publish.
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));
        urlString = urlString.replaceAll("\\{announcementId\\}", String.valueOf(request.getAnnouncementId()));

        RequestBody body;
        try {
            // title and body are always added, and sendPushNotification is sent as the text "true"
            // or "false" from Boolean.toString. An exception here is logged, and the method
            // returns without calling the listener.
            body = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("sendPushNotification", Boolean.toString(request.isSendPushNotification()))
                    .add("title", request.getTitle())
                    .add("body", request.getBody())
                    .build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("publishAnnouncement")
                .post(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Publishing Announcement has failed");
                // Unlike most methods here, the IOException's own message becomes the APIError
                // text instead of the localized generic string. The listener is called without a
                // null check, so it must be non-null.
                listener.onBookAnnouncementError(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // A reply without an error field counts as published. The body is not parsed into
                // any model.
                if (err.getError() != null) {
                    listener.onBookAnnouncementError(err.getError());
                } else {
                    listener.onBookAnnouncementPublished();
                }
            }
        }));

    }

    /***** addAnnouncement *****/
    public interface BookAnnouncementAddedListener extends BaseEndpointListener {
        /**
         * Gets no data; the created announcement is not parsed from the reply.
         */
        void onBookAnnouncementAdded();
        void onBookAnnouncementError(APIError error);
    }

    /**
     * Creates an announcement with a multipart form, so an optional file can travel with the text
     * fields. progressListener is used only when an attachment is present. A transport failure
     * reports the localized generic network error.
     */
    public void addAnnouncement(AnnouncementRequest request, BookAnnouncementAddedListener listener, CountingFileRequestBody.ProgressListener progressListener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + ADD_ANNOUNCEMENT;

        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        RequestBody formBody;
        try {

            // MultipartBody.FORM sets the content type to multipart/form-data. publish and
            // sendPushNotification are sent as "true" or "false" text parts.
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("title", request.getTitle())
                    .addFormDataPart("body", request.getBody())
                    .addFormDataPart("publish", Boolean.toString(request.isPublish()))
                    .addFormDataPart("sendPushNotification", Boolean.toString(request.isSendPushNotification()));
            // Zero means none. queryId is added only when non-zero, so a query id of 0 cannot be
            // sent through this method.
            if (request.getQueryId() != 0) {
                body.addFormDataPart("queryId", Integer.toString(request.getQueryId()));
            }
            // The request's segment id goes out under the part name userSegmentId. Like queryId,
            // it is left out when it is 0; for example, 5 becomes the part userSegmentId=5.
            if (request.getSegmentId() != 0) {
                body.addFormDataPart("userSegmentId", Integer.toString(request.getSegmentId()));
            }
            // TextUtils.isEmpty treats both null and "" as no attachment, in which case no file
            // part is added and progressListener is never used.
            if (!TextUtils.isEmpty(request.getAttachment())) {
                String filename = request.getAttachment().substring(request.getAttachment().lastIndexOf("/") + 1);
                final Uri mediaUri = Uri.parse(request.getAttachment());
                // The file is wrapped in CountingFileRequestBody together with the filename, the
                // MIME type from MediaUtils.getMimeType on the original string, and
                // progressListener.
                CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context, new File(mediaUri.getPath()), filename, MediaUtils.getMimeType(request.getAttachment()), progressListener);
                body.addFormDataPart("attachment", filename, countingFileRequestBody);
            }
            formBody = body.build();
        } catch (Exception e) {
            // Any exception while building the body or opening the attachment wrapper is logged,
            // and the method returns without calling either listener.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("addAnnouncement")
                .post(formBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Add Announcement has failed");

                if (listener != null) {
                    listener.onBookAnnouncementError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // A server error goes to onBookAnnouncementError. Otherwise
                // onBookAnnouncementAdded fires without parsing the reply.
                if (err.getError() != null) {
                    listener.onBookAnnouncementError(err.getError());
                } else {
                    listener.onBookAnnouncementAdded();
                }
            }
        }));
    }

    /***** updateAnnouncement *****/
    public interface BookAnnouncementUpdateListener extends BaseEndpointListener {
        /**
         * Gets no data when the PUT succeeds.
         */
        void onBookAnnouncementUpdated();
        void onBookAnnouncementError(APIError error);
    }

    /**
     * Edits an announcement with a PUT form body on the path that getAllBookAnnouncement reads.
     * Transport failures report the localized generic error through the error method when the
     * listener is non-null.
     */
    public void updateAnnouncement(AnnouncementRequest request, BookAnnouncementUpdateListener listener) {
        // Placeholders are replaced in the template before the endpoint base is prepended, because
        // the method calls bind tighter than +.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + EDIT_ANNOUNCEMENT
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{announcementId\\}", String.valueOf(request.getAnnouncementId()));

        RequestBody putBody;
        try {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());
            // title and body are sent only when non-empty. A null or "" value leaves that field
            // out of the form entirely, rather than sending an empty value.
            if (!TextUtils.isEmpty(request.getTitle())) {
                builder.add("title", request.getTitle());
            }
            if (!TextUtils.isEmpty(request.getBody())) {
                builder.add("body", request.getBody());
            }
            // status is always sent, as the enum constant's toString(): PUBLISHED when isPublish()
            // is true, otherwise UNPUBLISHED.
            builder.add("status", (request.isPublish() ? AnnouncementPublishStateEnum.PUBLISHED.toString() : AnnouncementPublishStateEnum.UNPUBLISHED.toString()));
            putBody = builder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // put(...) makes this an HTTP PUT. The same path with GET returns the announcement.
        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("updateAnnouncement")
                .put(putBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating Announcement has failed");

                if (listener != null) {
                    listener.onBookAnnouncementError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onBookAnnouncementError(err.getError());
                } else {
                    listener.onBookAnnouncementUpdated();
                }
            }
        }));

    }

    /***** getContents *****/
    public interface ContentChaptersListener extends BaseEndpointListener {
        /**
         * Gets the parsed content only after its JSON has been stored under the owner book id.
         */
        void onContentChapters(ContentResponseModel model);
        /**
         * Gets the localized generic network error both for transport failures and for server
         * errors, so the server's own APIError never reaches this listener.
         */
        void onContentChaptersFailed(APIError error);
        /**
         * Called when the reply parses but lacks a model, its config, or the config's data.
         * Nothing is stored in that case.
         */
        void onContentChaptersNotReady();
    }

    /**
     * Fetches a content's chapters by contentId; no bookId appears in this path. hash and
     * configHash are optional query parameters.
     */
    public void getContents(GetBookAndContentInfoRequest request, ContentChaptersListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_CONTENT_CHAPTERS;
        urlString = urlString.replaceAll("\\{contentId\\}", String.valueOf(request.getContentId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // getHash() and getConfigHash() are dereferenced directly, so both must be non-null.
            // An empty string omits the matching parameter.
            if (!request.getHash().isEmpty()) {
                build.addParameterEncoded("hash", request.getHash());
            }

            if (!request.getConfigHash().isEmpty()) {
                build.addParameterEncoded("configHash", request.getConfigHash());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getContents")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped. The listener sees the same localized text it gets
                // for a server error below.
                if (listener != null) {
                    listener.onContentChaptersFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The server's APIError is replaced by the generic network text, so callers cannot
                // tell a server rejection from a transport failure through this listener.
                if (err.getError() != null) {
                    listener.onContentChaptersFailed(new APIError(context.getString(R.string.network_generic_error)));
                    return;
                }


                try {
                    ContentResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContentResponseModel.class);

                    // If the model is null, or its config is null, or the config's data is null,
                    // the listener is told the content is not ready and nothing is stored.
                    if (model == null
                            || model.getConfig() == null
                            || model.getConfig().getData() == null) {
                        listener.onContentChaptersNotReady();
                    } else {
                        // Stored under the owner book id read from the config data, because the
                        // request itself carries only the contentId. Storage happens before
                        // onContentChapters fires.
                        JsonDatabaseService.insertContentJson(context, json, model.getConfig().getData().getOwnerBookId());
                        listener.onContentChapters(model);
                    }

                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** postRecordEvent *****/
    public void postRecordEvent(PostRecordEventRequest request) {
        // Sends events without a listener. The request's events are serialized to one JSON string
        // with the app's Gson instance and sent as the form field "events", with v fixed at "2".
        // Failures and replies are only logged, so the caller learns nothing of the outcome.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_THIS_BOOK_RECORD_EVENT;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        RequestBody body;
        try {
            // Gson.toJson turns the events object into its JSON text. The server receives that
            // text as one URL-encoded form value rather than as a JSON request body.
            body = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("events", KnowledgeApp.getInstance().getGsonInstance().toJson(request.getEvents()))
                    .add("v", "2")
                    .build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("postRecordEvent")
                .post(body)
                .build();

        // No evaluateResponse or session check runs in this handler, so an invalid-session reply
        // is only logged like any other.
        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Post Record Event has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the body. Here it only feeds the info log.
                LogUtils.i(LOG_TAG, "Post Record Event Response: " + response.body().string());
            }
        }));
    }

    /***** getUserProfile *****/
    public interface UserProfileListener extends BaseEndpointListener {
        /**
         * Gets the parsed profile config after the raw JSON has been stored.
         */
        void onUserProfile(BookUserProfileConfigResponseHashModel model);
        void onUserProfileFailed(APIError error);
    }

    /**
     * Fetches the book's user-profile config. configHash is sent only when the request hash is
     * non-null and non-empty, so a null hash is accepted here.
     */
    public void getUserProfile(UserProfileRequest request, UserProfileListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_USER_PROFILE_CONFIG;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // The explicit null test comes before isEmpty(), so a null hash simply omits
            // configHash instead of throwing.
            if (request.getHash() != null && !request.getHash().isEmpty()) {
                build.addParameterEncoded("configHash", request.getHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("GET_USER_PROFILE_CONFIG")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting User Profile has failed");

                if (listener != null) {
                    listener.onUserProfileFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onUserProfileFailed(err.getError());
                    return;
                }

                // The raw JSON is stored before it is parsed. It is therefore saved even when Gson
                // then fails, in which case the listener is not called.
                JsonDatabaseService.insertUserProfileConfig(context, json, request.getBookId());

                // Parse and callback share the try block, so an exception thrown by onUserProfile
                // is logged as a parse failure.
                try {
                    BookUserProfileConfigResponseHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, BookUserProfileConfigResponseHashModel.class);
                    listener.onUserProfile(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** addMedia *****/
    public interface BookMediaListener extends BaseEndpointListener {
        /**
         * Gets the AttachmentModel parsed from the upload reply.
         */
        void onMediaAdded(AttachmentModel model);
        void onMediaFailed(APIError error);
    }


    /**
     * Uploads one file for a page as multipart, with scope fixed to "PAGE". There is no progress
     * listener parameter and no counting body, so no upload progress is reported.
     */
    public void addMedia(BookPageRequest request, BookMediaListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + ADD_MEDIA;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        RequestBody formBody;
        try {
            // Only sessionId and scope are text parts. The file follows as the "content" part.
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("scope", "PAGE");

            // The filename is the text after the last '/' of the path. For "/sdcard/pics/p.jpg" it
            // is "p.jpg", and a path without '/' is used whole.
            String filename = request.getPath().substring(request.getPath().lastIndexOf("/") + 1);
            final Uri mediaUri = Uri.parse(request.getPath());
            // The MIME type is taken from the request's contentType, not derived from the path.
            // RequestBody.create with a File reads the file when the request is written, so the
            // file must still exist when the call runs.
            body.addFormDataPart("content", filename, RequestBody.create(MediaType.parse(request.getContentType()), new File(mediaUri.getPath())));

            formBody = body.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("addMedia")
                .post(formBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Adding Page Media has failed");

                if (listener != null) {
                    listener.onMediaFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Server errors go to onMediaFailed. Otherwise the reply is parsed as
                // AttachmentModel outside any try block.
                if (err.getError() != null) {
                    listener.onMediaFailed(err.getError());
                } else {
                    AttachmentModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AttachmentModel.class);
                    listener.onMediaAdded(responseModel);
                }
            }
        }));
    }

    /***** contentAddPage *****/
    public interface BookPageListener extends BaseEndpointListener {
        /**
         * Gets the reply parsed as AddContentChapterPageResponseModel.
         */
        void onPageAdded(AddContentChapterPageResponseModel model);
        void onPageFailed(APIError error);
    }

    /**
     * Adds a page to a chapter with a multipart POST. sessionId and title are always sent; every
     * other field is optional.
     */
    public void contentAddPage(PostAddContentPageRequest request, BookPageListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_CONTENT_ADD_PAGE;

        // The two replacements run on the full URL. With contentId 8 and chapterId 2 the path ends
        // /api/contents/8/chapters/2/pages/add.
        urlString = urlString.replaceAll("\\{contentId\\}", String.valueOf(request.getContentId()));
        urlString = urlString.replaceAll("\\{chapterId\\}", String.valueOf(request.getChapterId()));

        RequestBody formBody;
        try {
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("title", request.getTitle());
            // bodyHtml, bodyHeading and newChapterName are each sent only when non-empty, so null
            // and "" both omit the part.
            if (!TextUtils.isEmpty(request.getBodyHtml())) {
                body.addFormDataPart("bodyHtml", request.getBodyHtml());
            }
            if (!TextUtils.isEmpty(request.getBodyHeading())) {
                body.addFormDataPart("bodyHeading", request.getBodyHeading());
            }
            if (!TextUtils.isEmpty(request.getNewChapterName())) {
                body.addFormDataPart("newChapterName", request.getNewChapterName());
            }
            // Zero means no video. Any other value, including a negative one, is sent as its
            // decimal text.
            if (request.getVideoAttachmentId() != 0) {
                body.addFormDataPart("videoAttachmentId", Integer.toString(request.getVideoAttachmentId()));
            }
            // attachmentIds is sent only for a non-null, non-empty list. The value is the single
            // string from getStringForAttachmentIds, not one part per id.
            if (request.getAttachmentIds() != null && request.getAttachmentIds().size() > 0) {
                body.addFormDataPart("attachmentIds", request.getStringForAttachmentIds());
            }
            // Only the filename after the last '/' goes out, as a plain text part; this method
            // uploads no image bytes. For "/sdcard/img/toc.jpg" the value sent is "toc.jpg".
            if (!TextUtils.isEmpty(request.getTocImage())) {
                String filename = request.getTocImage().substring(request.getTocImage().lastIndexOf("/") + 1);
                body.addFormDataPart("tocImage", filename);
            }
            formBody = body.build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("contentAddPage")
                .post(formBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Adding Page has failed");

                if (listener != null) {
                    listener.onPageFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // A reply without an error field is parsed and delivered. The parse is not inside
                // a try block.
                if (err.getError() != null) {
                    listener.onPageFailed(err.getError());
                } else {
                    AddContentChapterPageResponseModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AddContentChapterPageResponseModel.class);
                    listener.onPageAdded(responseModel);
                }
            }
        }));
    }

    /***** getAssessments *****/
    public interface BookAssessmentListener extends BaseEndpointListener {
        /**
         * Gets the parsed assessment list after its raw JSON has been stored for the book.
         */
        void onBookAssessments(AssessmentListResponseModel models);
        void onBookAssessmentError(APIError error);
    }

    /**
     * Fetches the book's assessments. The config-list and progress-list hashes are each sent only
     * when non-empty.
     */
    public void getAssessments(BookAssessmentRequest request, BookAssessmentListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_ASSESSMENTS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // TextUtils.isEmpty treats null and "" alike, so either value omits the hash.
            if (!TextUtils.isEmpty(request.getAssessmentConfigListHash())) {
                build.addParameterEncoded("assessmentConfigListHash", request.getAssessmentConfigListHash());
            }

            if (!TextUtils.isEmpty(request.getAssessmentProgressListHash())) {
                build.addParameterEncoded("assessmentProgressListHash", request.getAssessmentProgressListHash());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getAssessments")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onBookAssessmentError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onBookAssessmentError(err.getError());
                    return;
                }

                // Parse, store keyed by bookId, then notify. If parsing throws, nothing is stored
                // and no callback runs.
                try {
                    AssessmentListResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AssessmentListResponseModel.class);

                    // The write happens between parse and callback, so it only runs for JSON that
                    // Gson accepted.
                    JsonDatabaseService.insertBookAssessmentsJson(context, json, request.getBookId());

                    listener.onBookAssessments(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** getSurveys *****/
    public interface BookSurveyListener extends BaseEndpointListener {
        /**
         * Gets the parsed survey list after its JSON has been stored for the book.
         */
        void onBookSurveys(BookSurveysModel models);
        void onBookSurveyError(APIError error);
    }

    /**
     * Fetches the book's surveys. The config-list and progress-list hashes are sent only when
     * non-empty, mirroring getAssessments.
     */
    public void getSurveys(BookSurveyRequest request, BookSurveyListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURVEYS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // Null and "" both omit surveyConfigListHash; the same rule applies to
            // surveyProgressListHash below.
            if (!TextUtils.isEmpty(request.getSurveyConfigListHash())) {
                build.addParameterEncoded("surveyConfigListHash", request.getSurveyConfigListHash());
            }

            if (!TextUtils.isEmpty(request.getSurveyProgressListHash())) {
                build.addParameterEncoded("surveyProgressListHash", request.getSurveyProgressListHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getSurveys")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Surveys have failed");

                if (listener != null) {
                    listener.onBookSurveyError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onBookSurveyError(err.getError());
                    return;
                }

                // Parsing comes first, so a body Gson rejects is neither stored nor delivered. An
                // exception thrown by onBookSurveys is also caught and logged.
                try {
                    BookSurveysModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, BookSurveysModel.class);
                    JsonDatabaseService.insertBookSurveysJson(context, json, request.getBookId());
                    listener.onBookSurveys(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** getSurveyResults *****/
    public interface SurveyResultsListener extends BaseEndpointListener {
        /**
         * Three listener interfaces in this class declare onSurveyResults, each with a different
         * model type. This one gets a SurveyResultModel.
         */
        void onSurveyResults(SurveyResultModel model);
        void onSurveyResultsError(APIError error);
    }

    /**
     * Fetches one survey's results with only the session id. Nothing is stored.
     */
    public void getSurveyResults(SurveyResultsRequest request, SurveyResultsListener listener) {
        // The placeholders are replaced in the template before the endpoint base is prepended.
        // With bookId 4 and surveyId 11 the path is /api/books/4/surveys/11/results.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURVEY_RESULTS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(request.getSurveyId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId());
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getSurveyResults")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Survey Results have failed");

                if (listener != null) {
                    listener.onSurveyResultsError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onSurveyResultsError(err.getError());
                    return;
                }

                // A server error returns early above, so only error-free replies reach this parse.
                try {
                    SurveyResultModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SurveyResultModel.class);
                    listener.onSurveyResults(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));

    }

    /***** getSurveyQuestionResults *****/
    public interface SurveyQuestionResultsListener extends BaseEndpointListener {
        /**
         * Same method names as SurveyResultsListener, but the model is a
         * SurveyResultUserAnswerListModel.
         */
        void onSurveyResults(SurveyResultUserAnswerListModel model);
        void onSurveyResultsError(APIError error);
    }

    /**
     * Fetches answers to one question of a survey. Three placeholders are filled, and paging
     * values come from the same SurveyResultsRequest type used by getSurveyResults.
     */
    public void getSurveyQuestionResults(SurveyResultsRequest request, SurveyQuestionResultsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURVEY_QUESTION_RESULTS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(request.getSurveyId()))
                .replaceAll("\\{questionId\\}", String.valueOf(request.getQuestionId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId());
            // offset and limit are always sent, whatever their values, including zero.
            build.addParameterEncoded("offset", request.getOffset());
            build.addParameterEncoded("limit", request.getLimit());
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getSurveyQuestionResults")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Survey Question Results have failed");

                if (listener != null) {
                    listener.onSurveyResultsError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onSurveyResultsError(err.getError());
                    return;
                }

                // The parse and callback share one try block, so listener exceptions are logged as
                // parse failures.
                try {
                    SurveyResultUserAnswerListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SurveyResultUserAnswerListModel.class);
                    listener.onSurveyResults(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** getSurveyUsersWithProgress *****/
    public interface SurveyUserResultsListener extends BaseEndpointListener {
        /**
         * Third variant of onSurveyResults, taking SurveyUserListResponseModel.
         */
        void onSurveyResults(SurveyUserListResponseModel model);
        void onSurveyResultsError(APIError error);
    }

    /**
     * Lists survey users with their progress. offset, limit and flexFilter are always added to the
     * query.
     */
    public void getSurveyUsersWithProgress(SurveyResultsRequest request, SurveyUserResultsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURVEY_USERS_WITH_PROGRESS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(request.getSurveyId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId());
            build.addParameterEncoded("offset", request.getOffset());
            build.addParameterEncoded("limit", request.getLimit());
            // flexFilter is added even when it is empty, unlike getStorageItems, which skips an
            // empty filter.
            build.addParameterEncoded("flexFilter", request.getFilter());

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getSurveyUsersWithProgress")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Survey User Results have failed");

                if (listener != null) {
                    listener.onSurveyResultsError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onSurveyResultsError(err.getError());
                    return;
                }

                try {
                    SurveyUserListResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SurveyUserListResponseModel.class);
                    listener.onSurveyResults(model);
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                }
            }
        }));
    }

    /***** getContacts *****/
    public interface BookContactsListener extends BaseEndpointListener {
        /**
         * Shared by getContacts and getContactsWithActivity, which both deliver a
         * ContactListModel.
         */
        void onBookContents(ContactListModel model);
        void onBookContentsFailed(APIError error);
    }

    /**
     * Fetches a page of the book's contacts. offset, limit and flexFilter are always sent.
     */
    public void getContacts(GetBookContactsRequest request, BookContactsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_CONTACTS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            // All four parameters are chained without conditions, so whatever getFlexFilter
            // returns is passed to addParameterEncoded.
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("offset", request.getOffset())
                    .addParameterEncoded("limit", request.getLimit())
                    .addParameterEncoded("flexFilter", request.getFlexFilter())
                    ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getContacts")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Contacts has failed");

                if (listener != null) {
                    listener.onBookContentsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The model is parsed before the error check, inside one try block. A body that
                // cannot be parsed lands in the catch, and no callback runs even if it carries a
                // server error.
                try {
                    // An error reply is still parsed as ContactListModel; the result is only used
                    // when err.getError() is null.
                    ContactListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContactListModel.class);
                    if (err.getError() != null) {
                        listener.onBookContentsFailed(err.getError());
                    } else {
                        listener.onBookContents(model);
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }


    /***** getContactsWithActivity *****/
    public void getContactsWithActivity(GetBookContactsRequest request, BookContactsListener listener) {
        // Same request and handling as getContacts; only the path differs, ending in
        // /contacts/with-activity, and so does the tag.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_CONTACTS_WITH_ACTIVITY;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("offset", request.getOffset())
                    .addParameterEncoded("limit", request.getLimit())
                    .addParameterEncoded("flexFilter", request.getFlexFilter())
            ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getContactsWithActivity")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Contacts has failed");

                if (listener != null) {
                    listener.onBookContentsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // As in getContacts, parsing precedes the error check, and any exception,
                // including one from the listener, is logged as a parse error.
                try {
                    ContactListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContactListModel.class);
                    if (err.getError() != null) {
                        listener.onBookContentsFailed(err.getError());
                    } else {
                        listener.onBookContents(model);
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getContactDetails *****/
    public interface BookContactDetailsListener extends BaseEndpointListener {
        /**
         * Gets the inner data object of the reply, not the ContactDetailsHashModel wrapper.
         */
        void onBookContactDetails(ContactDetailsModel model);
        void onBookContactDetailsFailed(APIError error);
    }

    /**
     * Fetches one contact's details by userId. The profile-config and contact-details hashes are
     * sent only when non-empty.
     */
    public void getContactDetails(GetContactDetailsRequest request, BookContactDetailsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_CONTACT_DETAILS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // Null and "" both omit profileConfigHash; the same holds for contactDetailsHash
            // below.
            if (!TextUtils.isEmpty(request.getProfileConfigHash())) {
                build.addParameterEncoded("profileConfigHash", request.getProfileConfigHash());
            }

            if (!TextUtils.isEmpty(request.getContactDetailsHash())) {
                build.addParameterEncoded("contactDetailsHash", request.getContactDetailsHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getContactDetails")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Contact Details has failed");

                if (listener != null) {
                    listener.onBookContactDetailsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The reply is parsed as ContactDetailsHashModel before the error check, so a body
                // Gson rejects gives no callback at all.
                try {
                    ContactDetailsHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContactDetailsHashModel.class);
                    if (err.getError() != null) {
                        listener.onBookContactDetailsFailed(err.getError());
                    } else {
                        // Only the success path stores. The raw JSON is keyed by both userId and
                        // bookId, and the listener gets model.getData().
                        JsonDatabaseService.insertContactJson(context, json, request.getUserId(), request.getBookId());
                        listener.onBookContactDetails(model.getData());
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** updateFieldAccess *****/
    public void updateFieldAccess(ProfileFieldAccessRequest request, BookContactDetailsListener listener) {
        // Changes one field's visibility for one viewer with a PUT. All four placeholders are
        // replaced in the template before the endpoint base is prepended.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + PUT_FIELD_ACCESS_CHANGE
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{viewerUserId\\}", String.valueOf(request.getViewerUserId()))
                .replaceAll("\\{fieldId\\}", String.valueOf(request.getFieldId()));

        RequestBody putBody;
        try {
            // state is sent as its decimal text through Integer.toString. profileConfigHash is
            // added below only when non-empty.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("state", Integer.toString(request.getState()));
            if (!TextUtils.isEmpty(request.getProfileConfigHash())) {
                builder.add("profileConfigHash", request.getProfileConfigHash());
            }
            // build() fixes the form fields. If it throws, the method returns after logging, with
            // no callback.
            putBody = builder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("updateFieldAccess")
                .put(putBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onBookContactDetailsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The reply is parsed as ContactDetailsHashModel and delivered through the same
                // listener as getContactDetails, but it is not written to JsonDatabaseService.
                try {
                    ContactDetailsHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContactDetailsHashModel.class);
                    if (err.getError() != null) {
                        listener.onBookContactDetailsFailed(err.getError());
                    } else {
                        // The listener receives the inner data of the reply, as in
                        // getContactDetails.
                        listener.onBookContactDetails(model.getData());
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getRequestorsFieldAccess *****/
    public void getRequestorsFieldAccess(ProfileFieldAccessRequest request, BookContactDetailsListener listener) {
        // Reads which fields one viewer may see of one contact. Three placeholders are filled and
        // the same two optional hashes as getContactDetails are sent.
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_REQUESTORS_FIELD_ACCESS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{viewerUserId\\}", String.valueOf(request.getViewerUserId()))
        ;

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;

            // Null and "" both omit the hash. The request type is the ProfileFieldAccessRequest
            // also used by updateFieldAccess.
            if (!TextUtils.isEmpty(request.getProfileConfigHash())) {
                build.addParameterEncoded("profileConfigHash", request.getProfileConfigHash());
            }

            if (!TextUtils.isEmpty(request.getContactDetailsHash())) {
                build.addParameterEncoded("contactDetailsHash", request.getContactDetailsHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getRequestorsFieldAccess")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Contact Details has failed");

                if (listener != null) {
                    listener.onBookContactDetailsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Parsing comes before the error check. The reply goes to the listener without
                // storage, unlike getContactDetails.
                try {
                    ContactDetailsHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, ContactDetailsHashModel.class);
                    if (err.getError() != null) {
                        listener.onBookContactDetailsFailed(err.getError());
                    } else {
                        listener.onBookContactDetails(model.getData());
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getUsers *****/
    public interface BookUsersListener extends BaseEndpointListener {
        /**
         * The error method name matches BookContactsListener, but this interface is separate, and
         * its success method takes a UserListResponseModel.
         */
        void onBookUsers(UserListResponseModel models);
        void onBookContentsFailed(APIError error);
    }

    /**
     * Fetches a page of the book's users. It takes the GetBookContactsRequest type, and offset,
     * limit and flexFilter are always sent.
     */
    public void getUsers(GetBookContactsRequest request, BookUsersListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_USERS;
        urlString = urlString.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("offset", request.getOffset())
                    .addParameterEncoded("limit", request.getLimit())
                    .addParameterEncoded("flexFilter", request.getFlexFilter())
            ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getUsers")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Users has failed");

                if (listener != null) {
                    listener.onBookContentsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                try {
                    // Parsed as UserListResponseModel before the error check, inside one try block
                    // with the callback.
                    UserListResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserListResponseModel.class);
                    if (err.getError() != null) {
                        listener.onBookContentsFailed(err.getError());
                    } else {
                        listener.onBookUsers(model);
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getContactTopic *****/
    public interface ContactTopicListener extends BaseEndpointListener {
        /**
         * Gets the reply parsed as a CommunityTopicModel.
         */
        void onContactTopic(CommunityTopicModel model);
        void onContactTopicFailed(APIError error);
    }

    /**
     * Fetches the topic tied to a contact, keyed by bookId and userId, with only the session id in
     * the query.
     */
    public void getContactTopic(GetContactTopicRequest request, ContactTopicListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_CONTACT_TOPIC
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder build;
        try {
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
            ;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getContactTopic")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get Contact Topic has failed");

                if (listener != null) {
                    listener.onContactTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The reply is parsed before the error check. Gson failures and listener
                // exceptions both end in the log, with no callback.
                try {
                    CommunityTopicModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityTopicModel.class);
                    if (err.getError() != null) {
                        listener.onContactTopicFailed(err.getError());
                    } else {
                        listener.onContactTopic(model);
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** getStorageItems *****/
    public interface StorageItemsListener extends BaseEndpointListener {
        /**
         * Gets one page of storage items.
         */
        void onStorageItems(StorageItemListModel model);
        void onStorageItemsFailed(APIError error);
    }

    /**
     * Lists a user's storage items. sessionId, offset and limit are always sent, and the remaining
     * filters only when set.
     */
    public void getStorageItems(GetStorageItemsRequest request, StorageItemsListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + GET_STORAGE_ITEMS
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder build;
        try {
            // offset and limit go in unconditionally. The optional parameters below are added to
            // the same builder after it is created.
            build = new UrlBuilder(urlString)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("offset", request.getOffset())
                    .addParameterEncoded("limit", request.getLimit())
            ;

            // flexFilter is skipped when null or "", unlike getContacts, which always sends it.
            if (!TextUtils.isEmpty(request.getFlexFilter())) {
                build.addParameterEncoded("flexFilter", request.getFlexFilter());
            }

            // folderId is sent only when positive, so 0 or a negative id omits it.
            if (request.getFolderId() > 0) {
                build.addParameterEncoded("folderId", request.getFolderId());
            }

            // These three flags are nullable Booleans. Null omits the parameter while false is
            // sent explicitly, giving each flag three states: absent, true, false.
            if (request.isRemoveFolders() != null) {
                build.addParameterEncoded("removeFolders", request.isRemoveFolders());
            }

            if (request.isRemoveFiles() != null) {
                build.addParameterEncoded("removeFiles", request.isRemoveFiles());
            }

            if (request.isIncludeArchived() != null) {
                build.addParameterEncoded("includeArchived", request.isIncludeArchived());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(build.getUrl())
                .tag("getStorageItems")
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Book Users has failed");

                if (listener != null) {
                    listener.onStorageItemsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // The parse precedes the error check, so Gson failures skip both callbacks.
                try {
                    StorageItemListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, StorageItemListModel.class);
                    if (err.getError() != null) {
                        listener.onStorageItemsFailed(err.getError());
                    } else {
                        listener.onStorageItems(model);
                    }
                } catch (Exception e) {
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /***** addItemToStorage *****/
    public interface AddStorageItemListener extends BaseEndpointListener {
        /**
         * Gets the parsed AddStorageItemResponseModel.
         */
        void onStorageItemAdded(AddStorageItemResponseModel model);
        void onStorageItemFailed(APIError error);
    }

    /**
     * Adds a storage item with a multipart POST. typeId is always sent. folderId, name, an
     * existing attachment id, a new file and a video thumbnail are optional, and the file upload
     * alone is wrapped for progress reporting.
     */
    public void addItemToStorage(PostStorageItemRequest request, AddStorageItemListener listener, CountingFileRequestBody.ProgressListener progressListener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_STORAGE_ITEM
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody formBody;
        try {
            // typeId goes through String.valueOf, so it is sent as its text form, for example "2".
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("typeId", String.valueOf(request.getTypeId()));
            // folderId is sent only when positive, matching the filter rule in getStorageItems.
            if (request.getFolderId() > 0) {
                body.addFormDataPart("folderId", String.valueOf(request.getFolderId()));
            }
            if (!TextUtils.isEmpty(request.getName())) {
                body.addFormDataPart("name", request.getName());
            }
            // An attachment with a positive id is referenced by attachmentId. This check is
            // independent of the path check below, so both the id and a file can go out in one
            // request.
            if (request.getAttachment() != null && request.getAttachment().getId() > 0) {
                body.addFormDataPart("attachmentId", String.valueOf(request.getAttachment().getId()));
            }
            // A non-empty path means a new file to upload. Its MIME type comes from the
            // attachment's own contentType, not from the path.
            if (request.getAttachment() != null && !TextUtils.isEmpty(request.getAttachment().getPath())) {
                String filename = request.getAttachment().getPath().substring(request.getAttachment().getPath().lastIndexOf("/") + 1);
                final Uri fileUri = Uri.parse(request.getAttachment().getPath());
                CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context, new File(fileUri.getPath()), filename, request.getAttachment().getContentType(), progressListener);
                body.addFormDataPart("attachment", filename, countingFileRequestBody);
            }
            // A non-empty video thumbnail path adds a second file part named attachmentThumbnail.
            if (request.getAttachment() != null && !TextUtils.isEmpty(request.getAttachment().getVideoThumbnailPath())) {
                String filename = request.getAttachment().getVideoThumbnailPath().substring(request.getAttachment().getVideoThumbnailPath().lastIndexOf("/") + 1);
                final Uri mediaUri = Uri.parse(request.getAttachment().getVideoThumbnailPath());
                // The thumbnail is not wrapped in CountingFileRequestBody, so it reports no
                // progress. Its MIME type comes from MediaUtils.getMimeType on the thumbnail path,
                // and the file is read when the request is written.
                body.addFormDataPart("attachmentThumbnail", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(request.getAttachment().getVideoThumbnailPath())), new File(mediaUri.getPath())));
            }
            formBody = body.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("addItemToStorage")
                .post(formBody)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Adding message to topic has failed: " + e.getMessage());

                if (listener != null) {
                    listener.onStorageItemFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");
                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // A server error goes straight to onStorageItemFailed. The success model is parsed
                // inside its own try block.
                if (err.getError() != null) {
                    listener.onStorageItemFailed(err.getError());
                }
                else {
                    // A Gson failure here is logged, and neither callback runs.
                    try {
                        AddStorageItemResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AddStorageItemResponseModel.class);
                        listener.onStorageItemAdded(model);
                    } catch (Exception e) {
                        LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                    }
                }
            }
        }));
    }

    /***** archiveStorageItem *****/
    public interface ArchiveStorageItemListener extends BaseEndpointListener {
        /**
         * Gets no data when the archive succeeds.
         */
        void onStorageItemArchived();
        void onStorageItemArchiveFailed(APIError error);
    }

    /**
     * Archives storage items with a form POST of sessionId and itemIds.
     */
    public void archiveStorageItem(PostArchiveStorageItemRequest request, ArchiveStorageItemListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_ARCHIVE_STORAGE_ITEM
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody body;
        try {
            // itemIds is converted with String.valueOf, so it is sent in whatever text form the
            // request's value gives.
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("itemIds", String.valueOf(request.getItemIds()));
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("archiveStorageItem")
                .post(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    // The IOException's message becomes the APIError text, not the localized
                    // generic string.
                    listener.onStorageItemArchiveFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Only the error field is read. Success carries no parsed model.
                if (err.getError() != null) {
                    listener.onStorageItemArchiveFailed(err.getError());
                } else {
                    listener.onStorageItemArchived();
                }
            }
        }));
    }

    /***** unarchiveStorageItem *****/
    public interface UnarchiveStorageItemListener extends BaseEndpointListener {
        /**
         * Gets no data when unarchiving succeeds.
         */
        void onStorageItemUnarchived();
        void onStorageItemUnarchiveFailed(APIError error);
    }

    /**
     * Same request type and same form as archiveStorageItem; only the path, tag and listener
     * differ.
     */
    public void unarchiveStorageItem(PostArchiveStorageItemRequest request, UnarchiveStorageItemListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_UNARCHIVE_STORAGE_ITEM
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody body;
        try {
            // Same two fields as in archiveStorageItem, with itemIds again converted through
            // String.valueOf.
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("itemIds", String.valueOf(request.getItemIds()));
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("unarchiveStorageItem")
                .post(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    // As in archiveStorageItem, the IOException's message becomes the APIError
                    // text.
                    listener.onStorageItemUnarchiveFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onStorageItemUnarchiveFailed(err.getError());
                } else {
                    listener.onStorageItemUnarchived();
                }
            }
        }));
    }


    /***** removeStorageItem *****/
    public interface RemoveStorageItemListener extends BaseEndpointListener {
        /**
         * Gets no data when removal succeeds.
         */
        void onStorageItemRemoved();
        void onStorageItemRemoveFailed(APIError error);
    }

    /**
     * Removes storage items with a form POST. It takes PostRemoveStorageItemRequest, a different
     * request type from archive and unarchive.
     */
    public void removeStorageItem(PostRemoveStorageItemRequest request, RemoveStorageItemListener listener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + POST_REMOVE_STORAGE_ITEM
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody body;
        try {
            // itemIds is added without String.valueOf, so getItemIds must already return a String.
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("itemIds", request.getItemIds());
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("removeStorageItem")
                .post(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    // The transport failure text is the IOException's message.
                    listener.onStorageItemRemoveFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                if (err.getError() != null) {
                    listener.onStorageItemRemoveFailed(err.getError());
                }
                else {
                    listener.onStorageItemRemoved();
                }
            }
        }));
    }

    /***** modifyStorageItem *****/
    public interface ModifyStorageItemListener extends BaseEndpointListener {
        /**
         * Gets the updated item parsed as StorageItemModel.
         */
        void onStorageItemModified(StorageItemModel model);
        void onStorageItemModifiedFailed(APIError error);
    }

    /**
     * Edits a storage item with a multipart PUT to a path that carries itemId. name, moveItem,
     * folderId and a replacement file are each optional.
     */
    public void editStorageItem(PutStorageItemRequest request, ModifyStorageItemListener listener, CountingFileRequestBody.ProgressListener progressListener) {
        String urlString = KnowledgeApp.getInstance().getApiEndpoint() + PUT_STORAGE_ITEM
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{itemId\\}", String.valueOf(request.getItemId()));


        RequestBody body;
        try {
            // Multipart is used even for text-only edits, so the same body type can carry the
            // optional replacement file.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId());
            if (!TextUtils.isEmpty(request.getName())) {
                builder.addFormDataPart("name", request.getName());
            }

            // moveItem is sent whenever it is non-null, converted with String.valueOf.
            if (request.getMoveItem() != null) {
                builder.addFormDataPart("moveItem", String.valueOf(request.getMoveItem()));
            }
            // folderId is sent only when positive.
            if (request.getFolderId() > 0) {
                builder.addFormDataPart("folderId", String.valueOf(request.getFolderId()));
            }
            // A non-empty attachment path uploads a new file wrapped in CountingFileRequestBody
            // with progressListener. The filename is the text after the last '/'.
            if (request.getAttachment() != null && !TextUtils.isEmpty(request.getAttachment().getPath())) {
                String filename = request.getAttachment().getPath().substring(request.getAttachment().getPath().lastIndexOf("/") + 1);
                final Uri fileUri = Uri.parse(request.getAttachment().getPath());
                CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context, new File(fileUri.getPath()), filename, request.getAttachment().getContentType(), progressListener);
                builder.addFormDataPart("attachment", filename, countingFileRequestBody);
            }
            body = builder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request httpRequest = new Request.Builder()
                .url(urlString)
                .tag("modifyStorageItem")
                .put(body)
                .build();

        client.newCall(httpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Edit Community Topic has failed");

                if (listener != null) {
                    // The IOException's message is passed on as the APIError text.
                    listener.onStorageItemModifiedFailed(new APIError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }

                Message message = new Message();
                message.setData(new BundleBuilder()
                        .withString("json", response.body().string())
                        .getBundle());

                String json = message.getData().getString("json");

                APIResponse err = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);

                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, err)) {
                    return;
                }

                // Server errors go to onStorageItemModifiedFailed. Otherwise the reply is parsed
                // as the updated item.
                if (err.getError() != null) {
                    listener.onStorageItemModifiedFailed(err.getError());
                }
                else {
                    // This parse is not inside a try block, so a Gson failure propagates out of
                    // onResponse.
                    StorageItemModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, StorageItemModel.class);
                    listener.onStorageItemModified(model);
                }
            }
        }));
    }

}
