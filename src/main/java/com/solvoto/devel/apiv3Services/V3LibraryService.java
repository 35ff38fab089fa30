/*
 * Sends the app's library requests to the API endpoint through the OkHttp client inherited from
 * the base service, and reports the results through per-call listener interfaces. Each request
 * method puts the user id (and book id) into a path template. It adds the session id and other
 * fields as encoded query parameters for GETs or as a form body for POST and PUT, then enqueues
 * the call so it runs asynchronously. Every response first passes
 * NetworkServiceUtils.evaluateResponse. An accepted body is read to a string, checked for session
 * or API errors, stored through JsonDatabaseService, and only then reported to the listener. One
 * shared instance is held in a static field and created on the first getInstance call.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.solvoto.devel.R;
import com.solvoto.devel.communication.library.GetLibraryShelvesRequest;
import com.solvoto.devel.communication.library.GetPerUserBookInformationRequest;
import com.solvoto.devel.communication.library.PostBookPurchaseRequest;
import com.solvoto.devel.communication.library.PostLibraryOrganizeRequest;
import com.solvoto.devel.communication.library.PostLibraryShelvesRequest;
import com.solvoto.devel.communication.library.PutPerUserBookInformation;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.library.LibraryShelvesResponseModel;
import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.InvalidSessionListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class V3LibraryService extends BaseOkHttpService {
    /**
     * The tag is the fully qualified class name, so every log line from this service carries the
     * same prefix.
     */
    private static final String LOG_TAG = V3LibraryService.class.getName();
    /**
     * Holds the shared instance; it stays null until getInstance first runs.
     */
    private static V3LibraryService instance = null;
    /**
     * Path templates are appended to the API endpoint, and each method fills in {userId} with a
     * regex replaceAll before building the URL.
     */
    private static final String GET_LIBRARY_SHELVES = "/api/libraries/{userId}";
    private static final String POST_LIBRARY_SHELVES = "/api/libraries/{userId}/shelves";
    private static final String POST_BOOK_PURCHASE = "/api/libraries/{userId}/books/purchase";
    /**
     * The GET and PUT per-user book calls share this template, which also needs {bookId} filled
     * in.
     */
    private static final String PER_USER_BOOK_INFORMATION = "/api/libraries/{userId}/books/{bookId}/state";
    private static final String POST_LIBRARY_ORGANIZE = "/api/libraries/{userId}/shelves/organize";

    /**
     * The context goes to the base class; the callbacks below read the inherited context field to
     * load error strings and to write cached JSON.
     */
    protected V3LibraryService(Context context) {
        super(context);
    }

    /**
     * Lazy singleton: the first caller's context builds the instance, and later calls return that
     * same object and do not use their context argument.
     */
    public static V3LibraryService getInstance(Context context) {
        if (instance == null) {
            instance = new V3LibraryService(context);
        }

        return instance;
    }


    /**
     * On success the listener gets the parsed systemMessage block, or null when the response has
     * none; on transport failure it gets an APIError carrying the generic network message.
     */
    public interface GetLibraryShelvesListener extends InvalidSessionListener {
        void onGetLibraryShelves(SystemMessageModel systemMessageModel);
        void onGetLibraryShelvesFailed(APIError error);
    }
    /**
     * Fetches the library summary with a GET. The session id is always sent, and the two hashes
     * and the version strings are sent only when present. The JSON body is cached as the library
     * summary before the listener is told.
     */
    public void getShelves(final GetLibraryShelvesRequest request,
                           final GetLibraryShelvesListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_LIBRARY_SHELVES;
        // The braces are escaped because replaceAll takes a regex; user id 42 turns the template
        // into "/api/libraries/42".
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        UrlBuilder urlBuilder;

        try {
            // The session id is always added. Each later parameter is skipped when
            // TextUtils.isEmpty is true, so null and "" both leave it out of the query.
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId", request.getSessionId());
            if (!TextUtils.isEmpty(request.getShelvesHash())) {
                urlBuilder.addParameterEncoded("shelvesHash", request.getShelvesHash());
            }
            if (!TextUtils.isEmpty(request.getSiteHash())) {
                urlBuilder.addParameterEncoded("siteHash", request.getSiteHash());
            }
            if (!TextUtils.isEmpty(request.getOsVersion())) {
                urlBuilder.addParameterEncoded("osVersion", request.getOsVersion());
            }
            if (!TextUtils.isEmpty(request.getClientVersion())) {
                urlBuilder.addParameterEncoded("clientVersion", request.getClientVersion());
            }
        } catch (Exception e) {
            // Any failure while building the URL ends the call here: nothing is sent and the
            // listener is never called.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }


        Request okRequest = new Request.Builder()
                .url(urlBuilder.getUrl())
                .build();

        // The request runs on OkHttp's dispatcher, so both callbacks below run off the calling
        // thread.
        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers transport-level IOExceptions only; HTTP-level outcomes arrive
                // in onResponse.
                LogUtils.e(LOG_TAG, "Getting Inventory has failed");
                if (listener != null) {
                    listener.onGetLibraryShelvesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing continues only when evaluateResponse returns false; when it returns
                // true, this callback does nothing more.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    // The start time is taken here so the duration logged below covers body
                    // reading, parsing and caching.
                    long startTime = DateTime.now().getMillis();
                    // The body is read once into a Bundle under the key "json" and read back, so
                    // json holds the exact response text. An OkHttp body string can be consumed
                    // only once.
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");

                    APIResponse apiResponse;
                    try {
                        // The body is first parsed as a generic APIResponse so the session check
                        // can run before the library-specific handling.
                        apiResponse = KnowledgeApp.getInstance().getGsonInstance()
                                .fromJson(json, APIResponse.class);

                        // Only when evaluateInvalidSession returns false is the body treated as
                        // shelf data.
                        if (!NetworkServiceUtils.evaluateInvalidSession(apiResponse, listener)) {
                            JSONObject jsonObject = null;
                            SystemMessageModel systemMessageModel = null;
                            jsonObject = new JSONObject(json);
                            // systemMessage is optional; when the key is absent,
                            // systemMessageModel stays null and null is what the listener
                            // receives.
                            if(jsonObject.has("systemMessage")) {
                                String systemMessageJson = jsonObject.getString("systemMessage");
                                systemMessageModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(systemMessageJson, SystemMessageModel.class);
                            }
                            long endTime = DateTime.now().getMillis();
                            String duration = Long.toString(endTime - startTime);
                            LogUtils.i(LOG_TAG, "SHELVES GET HANDLING TOOK: " + duration + " milliseconds");
                            // The raw JSON is stored as the library summary before the listener
                            // runs, so the listener can read the cached data at once.
                            JsonDatabaseService.insertLibrarySummaryJson(context, json);
                            // Unlike onFailure, this path calls the listener without a null check,
                            // so callers that reach it must supply one.
                            listener.onGetLibraryShelves(systemMessageModel);
                        }
                    } catch (JSONException e) {
                        // A JSONException here is only printed; the listener gets neither
                        // callback.
                        e.printStackTrace();
                    }
                }
            }
        }));

    }


    /**
     * Same contract as GetLibraryShelvesListener, but for the POST that returns the full library.
     */
    public interface LibraryShelvesListener extends InvalidSessionListener {
        void onLibraryShelves(SystemMessageModel systemMessageModel);
        void onLibraryShelvesFailed(APIError error);
    }
    /**
     * Posts the client's current hashes so the server can compare them with its own state. The
     * response is cached as library JSON, not as the summary that getShelves stores.
     */
    public void postLibraryShelves(final PostLibraryShelvesRequest request,
                                   final LibraryShelvesListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_LIBRARY_SHELVES;
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        RequestBody formBody;

        try {
            // osVersion is built on the device rather than taken from the request: Android release
            // "13" gives "13 (" + the device name + ")". clientVersion comes from the app
            // singleton.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("osVersion", Build.VERSION.RELEASE + " (" + Utils.getDeviceName() + ")")
                    .add("clientVersion", KnowledgeApp.getInstance().getClientVersion());
            // Here the hashes are checked with isEmpty() directly, so they must be non-null. A
            // null throws, and the catch below turns that into a logged early return with nothing
            // sent.
            if (!request.getShelvesHash().isEmpty()) {
                builder.add("shelvesHash", request.getShelvesHash());
            }
            if (!request.getSiteHash().isEmpty()) {
                builder.add("siteHash", request.getSiteHash());
            }
            // Hashes are sent as "id:hash" pairs separated by commas
            if (request.getBookConfigHashes() != null && request.getBookConfigHashes().size() > 0) {
                // The index check adds a comma after every pair but the last, so {3:"ab", 7:"cd"}
                // becomes "3:ab,7:cd". Pair order follows the map's entry-set iteration. A null or
                // empty map leaves the field out.
                String joinedHashes = "";
                Set<Map.Entry<Integer, String>> hashes = request.getBookConfigHashes().entrySet();
                int index = 0;
                for(Map.Entry entry : hashes) {
                    joinedHashes = joinedHashes + Integer.toString((Integer)entry.getKey()) + ":" + (String)entry.getValue();
                    if(index < hashes.size() - 1) {
                        joinedHashes = joinedHashes + ",";
                    }
                    index++;
                }

                builder.add("bookConfigHashes", joinedHashes);
            }
            // Content config hashes are joined in the same "id:hash" comma-separated format and
            // sent only when the map is non-null and non-empty.
            if(request.getContentConfigHashes() != null && request.getContentConfigHashes().size() > 0) {
                String joinedHashes = "";
                Set<Map.Entry<Integer, String>> hashes = request.getContentConfigHashes().entrySet();
                int index = 0;
                for(Map.Entry entry : hashes) {
                    joinedHashes = joinedHashes + Integer.toString((Integer)entry.getKey()) + ":" + (String)entry.getValue();
                    if(index < hashes.size() - 1) {
                        joinedHashes = joinedHashes + ",";
                    }
                    index++;
                }

                builder.add("contentConfigHashes", joinedHashes);
            }
            // Content hashes use the same joining and the same null and empty rule.
            if(request.getContentHashes() != null && request.getContentHashes().size() > 0) {
                String joinedHashes = "";
                Set<Map.Entry<Integer, String>> hashes = request.getContentHashes().entrySet();
                int index = 0;
                for(Map.Entry entry : hashes) {
                    joinedHashes = joinedHashes + Integer.toString((Integer)entry.getKey()) + ":" + (String)entry.getValue();
                    if(index < hashes.size() - 1) {
                        joinedHashes = joinedHashes + ",";
                    }
                    index++;
                }

                builder.add("contentHashes", joinedHashes);
            }


            formBody = builder.build();
        } catch (Exception e) {
            // As with the GET, any exception while building the form body stops the call here,
            // before anything is sent and without a listener callback.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // The URL has no query string; the session id and all hashes travel in the form body.
        Request okRequest = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting Library Shelves has failed");
                if (listener != null) {
                    listener.onLibraryShelvesFailed(new APIError(context.getString(R.string.network_generic_error)));
                } else {
                    // With no listener, the failure is only logged at debug level.
                    LogUtils.d(LOG_TAG, "listener is null, response will not be delivered");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    long startTime = DateTime.now().getMillis();
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");
                    APIResponse apiResponse;

                    apiResponse = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(json, APIResponse.class);

                    // Two session checks run in order. The context-based check runs first, and the
                    // listener-based check runs only when the first returns false, because of
                    // short-circuit evaluation. The body is handled only when both return false.
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse) &&
                            !NetworkServiceUtils.evaluateInvalidSession(apiResponse, listener)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            SystemMessageModel systemMessageModel = null;
                            if(jsonObject.has("systemMessage")) {
                                String systemMessageJson = jsonObject.getString("systemMessage");
                                systemMessageModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(systemMessageJson, SystemMessageModel.class);
                            }
                            long endTime = DateTime.now().getMillis();
                            String duration = Long.toString(endTime - startTime);
                            LogUtils.i(LOG_TAG, "SHELVES POST HANDLING TOOK: " + duration + " milliseconds");
                            // This stores the full library JSON, unlike the summary that
                            // getShelves stores.
                            JsonDatabaseService.insertLibraryJson(context, json);
                            listener.onLibraryShelves(systemMessageModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }));
    }

    /**
     * Only a success callback is declared; transport failures for purchases are logged but never
     * reach the listener.
     */
    public interface BookPurchaseListener extends BaseEndpointListener {
        void onBookPurchased();
    }
    /**
     * Records a store purchase of a book on the server and caches the returned library JSON before
     * calling onBookPurchased.
     */
    public void postBookPurchase(final PostBookPurchaseRequest request,
                                 final BookPurchaseListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_BOOK_PURCHASE;
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        RequestBody formBody;

        // The store transaction fields are logged before the form body is built.
        LogUtils.i(LOG_TAG, "IAP: FAILURE Trans_date =>" + Long.toString(request.getStoreTransactionDate()));
        LogUtils.i(LOG_TAG, "IAP: FAILURE Trans_Id =>" + request.getStoreTransactionId());
        // The price goes through floatValue before Double.toString, so float precision applies:
        // 4.99 is sent as "4.989999771118164".
        LogUtils.i(LOG_TAG, "IAP: FAILURE Price =>" + Double.toString(request.getLocalePrice().floatValue()));
        LogUtils.i(LOG_TAG, "IAP: FAILURE BookId =>" + Integer.toString(request.getBookId()));

        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("bookId", Integer.toString(request.getBookId()))
                    .add("storeTransactionDate", Long.toString(request.getStoreTransactionDate()))
                    .add("purchaseType", request.getPurchaseType())
                    .add("localePrice", Double.toString(request.getLocalePrice().floatValue()))
                    .add("localeCountryCode", request.getLocaleCountryCode())
                    .add("localeCurrencyCode", request.getLocaleCurrencyCode())
                    .add("subscriptionLengthDays", Integer.toString(365));

            // The transaction id, receipt and metadata are each added only when non-null, so
            // absent values are left out of the body.
            if (request.getStoreTransactionId() != null) {
                feb.add("storeTransactionId", request.getStoreTransactionId());
            }
            if (request.getStoreReceipt() != null) {
                feb.add("storeReceipt", request.getStoreReceipt());
            }
            if (request.getMetadata() != null) {
                feb.add("metadata", request.getMetadata());
            }

            formBody = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request okRequest = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a log entry is made; the listener is not notified of transport failures.
                LogUtils.e(LOG_TAG, "Book Purchase has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No session or APIResponse error check runs on this path. Any response that
                // passes evaluateResponse is cached as library JSON and reported as a purchase.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");
                    JsonDatabaseService.insertLibraryJson(context, json);
                    listener.onBookPurchased();
                }
            }
        }));
    }

    /**
     * Used by both the PUT and the GET per-user book calls; onSucceeded gets the parsed book-state
     * model and onError gets either a transport error or the API's own error.
     */
    public interface PutUserBookInformationListener extends BaseEndpointListener {
        void onSucceeded(BookUserStateResponseHashModel model);
        void onError(APIError error);
    }
    /**
     * Updates a user's per-book settings with a PUT. Only the fields that are set go into the form
     * body, and the server's state response is cached per book on success.
     */
    public void putPerUserBookInformation(final PutPerUserBookInformation request,
                                          final PutUserBookInformationListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PER_USER_BOOK_INFORMATION;
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        url = url.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));
        RequestBody formBody;

        try {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            // Profile fields are serialized to a JSON string with the shared Gson instance and
            // sent only when the collection is non-null and non-empty.
            if (request.getProfileFields() != null && request.getProfileFields().size() > 0) {
                builder.add("profileFields", KnowledgeApp.getInstance().getGsonInstance().toJson(request.getProfileFields()));
            }
            // These Boolean flags have three states: null leaves the field out, while true or
            // false sends "true" or "false".
            if (request.isEnableContactsNotifications() != null) {
                builder.add("enableContactsNotifications", Boolean.toString(request.isEnableContactsNotifications()));
            }
            if (request.isEnableLocationTracking() != null) {
                builder.add("enableLocationTracking", Boolean.toString(request.isEnableLocationTracking()));
            }

            formBody = builder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request okRequest = new Request.Builder()
                .url(url)
                .put(formBody)
                .build();

        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating per-user book information has failed");
                if (listener != null) {
                    listener.onError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(message.getData().getString("json"), APIResponse.class);

                    // An error object in the response goes to onError, and nothing is cached in
                    // that case.
                    if (apiResponse.getError() != null) {
                        listener.onError(apiResponse.getError());
                    } else {
                        // The state JSON is stored under the request's book id before it is parsed
                        // into the model passed to onSucceeded.
                        JsonDatabaseService.insertUserBookStateJson(context, json, request.getBookId());
                        BookUserStateResponseHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(
                                json, BookUserStateResponseHashModel.class
                        );
                        listener.onSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * Reads the per-user book state with a GET to the same path as the PUT. The stateHash is
     * always sent with the session id, and results go through the same listener type and caching
     * as the PUT.
     */
    public void getPerUserBookInformation(final GetPerUserBookInformationRequest request,
                                          final PutUserBookInformationListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PER_USER_BOOK_INFORMATION;
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        url = url.replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()));
        UrlBuilder urlBuilder;

        try {
            // Unlike getShelves, stateHash is added without an emptiness check.
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("stateHash", request.getStateHash());
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        // The tag attaches this string to the call, so it can be found among the client's queued
        // or running calls by tag.
        Request okRequest = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getPerUserBookInformation")
                .build();

        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating per-user book information has failed");
                if (listener != null) {
                    listener.onError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(json, APIResponse.class);

                    // As on the PUT path, an error response goes to onError and is not cached.
                    if (apiResponse.getError() != null) {
                        listener.onError(apiResponse.getError());
                    } else {
                        // A successful read is cached under the same per-book key that the PUT
                        // writes.
                        JsonDatabaseService.insertUserBookStateJson(context, json, request.getBookId());
                        BookUserStateResponseHashModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(
                                json, BookUserStateResponseHashModel.class
                        );
                        listener.onSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * onSucceeded carries no data; onFailed gets a transport error or the API's own error.
     */
    public interface OrganizeLibraryListener extends BaseEndpointListener {
        void onSucceeded();
        void onFailed(APIError error);
    }
    /**
     * Posts a new shelf arrangement as a JSON string in the "shelves" form field. On success it
     * stores the returned library JSON and calls onSucceeded.
     */
    public void postLibraryOrganize(PostLibraryOrganizeRequest request, final OrganizeLibraryListener listener) {
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_LIBRARY_ORGANIZE;
        url = url.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        RequestBody formBody;

        try {
            // The shelf layout arrives already serialized from the request; no conversion is done
            // here.
            formBody = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("shelves", request.getShelvesJson())
                    .build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request okRequest = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(okRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Removing Inventory Item has failed");
                if (listener != null) {
                    listener.onFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handling matches the per-user book calls: evaluateResponse first, then the
                // APIResponse error check.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    final String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(message.getData().getString("json"), APIResponse.class);

                    // An API error is passed through unchanged, and the cache is not written.
                    if (apiResponse.getError() != null) {
                        listener.onFailed(apiResponse.getError());
                    } else {
                        // The returned library replaces the cached library JSON, the same store
                        // used by the shelves POST and the purchase call.
                        JsonDatabaseService.insertLibraryJson(context, json);
                        LibraryShelvesResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(
                                json, LibraryShelvesResponseModel.class
                        );
                        listener.onSucceeded();
                    }
                }
            }
        }));
    }

}
