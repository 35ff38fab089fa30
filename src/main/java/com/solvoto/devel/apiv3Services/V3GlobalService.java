/*
 * Wraps the server's search, user-segment, user-query and tag endpoints as asynchronous calls on
 * the OkHttp client from BaseOkHttpService, and each call reports back through its own nested
 * listener interface. Every public method follows the same path. It joins the API base address
 * from KnowledgeApp with a path constant, fills in placeholders, and puts session, scope and
 * filter values into the query string, a form body or a JSON body. It then enqueues the request.
 * In the callback, a transport failure becomes a generic APIError and NetworkServiceUtils can stop
 * on a bad response or invalid session; otherwise the JSON text is read as APIResponse to look for
 * an error and, for endpoints that return data, read again as that endpoint's model.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvoto.devel.R;
import com.solvoto.devel.communication.book.AddUserSegmentRequest;
import com.solvoto.devel.communication.book.EditUserQueryRequest;
import com.solvoto.devel.communication.book.EditUserSegmentRequest;
import com.solvoto.devel.communication.book.RemoveUserQueryRequest;
import com.solvoto.devel.communication.book.RemoveUserSegmentRequest;
import com.solvoto.devel.communication.book.SegmentCriteriaRequest;
import com.solvoto.devel.communication.book.UserSegmentDetailsRequest;
import com.solvoto.devel.communication.book.UserSegmentQueryCriterionTemplateRequest;
import com.solvoto.devel.communication.book.UserSegmentQueryDetailsRequest;
import com.solvoto.devel.communication.book.UserSegmentRequest;
import com.solvoto.devel.communication.book.UserSegmentUsersRequest;
import com.solvoto.devel.communication.global.SearchRequestModel;
import com.solvoto.devel.communication.tags.GetTagEntityDetailsRequest;
import com.solvoto.devel.communication.tags.PutTagToMessageRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.search.SearchModel;
import com.solvoto.devel.model.segment.CreateUserQueryRequestModel;
import com.solvoto.devel.model.segment.CreateUserQueryResponseModel;
import com.solvoto.devel.model.segment.CreateUserSegmentResponse;
import com.solvoto.devel.model.segment.CriterionCategoryListModel;
import com.solvoto.devel.model.segment.CriterionTemplateListModel;
import com.solvoto.devel.model.segment.UserQueryListModel;
import com.solvoto.devel.model.segment.UserQueryModel;
import com.solvoto.devel.model.segment.UserSegmentListModel;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.model.segment.UserSemiAnonymousSummaryListModel;
import com.solvoto.devel.model.tags.EntityTagInfoDetailsModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This class handles all global API v3 endpoints
 */
public class V3GlobalService extends BaseOkHttpService {
    /**
     * Fully qualified class name, used as the tag for every LogUtils error line written in this
     * class.
     */
    private static final String LOG_TAG = V3GlobalService.class.getName();

    /**
     * Lazily created shared instance handed out by getInstance. It stays null until the first call
     * and is not reset anywhere in this class.
     */
    private static V3GlobalService instance = null;

    /**
     * Each path below is appended to the base address from KnowledgeApp.getApiEndpoint(). Parts in
     * braces are placeholders that the calling method swaps for ids with replaceAll before the
     * request is built.
     */
    private static final String SEARCH = "/api/search";

    private static final String GET_USER_SEGMENTS = "/api/user-segments";
    /**
     * Same path as EDIT_USER_SEGMENT. getUserSegment sends a GET to it while editUserSegment sends
     * a PUT, so the two differ only by HTTP method.
     */
    private static final String GET_USER_SEGMENT = "/api/user-segments/{segmentId}";
    private static final String GET_USER_SEGMENT_USERS = "/api/user-segments/{segmentId}/users";
    private static final String EDIT_USER_SEGMENT = "/api/user-segments/{segmentId}";
    /**
     * Removal and creation use their own /remove and /add paths with a POST form, not the id path
     * used for reading and editing.
     */
    private static final String REMOVE_USER_SEGMENT = "/api/user-segments/remove";
    private static final String ADD_USER_SEGMENT = "/api/user-segments/add";
    private static final String GET_USER_QUERIES = "/api/user-queries";
    /**
     * Shared with EDIT_USER_QUERY: getUserQuery reads it with GET and editUserQuery writes it with
     * PUT.
     */
    private static final String GET_USER_QUERY = "/api/user-queries/{queryId}";
    private static final String GET_USER_QUERY_CATEGORIES = "/api/user-queries/categories";
    private static final String GET_USER_QUERY_CRITERION_TEMPLATES = "/api/user-queries/criterion-templates";
    private static final String ADD_USER_QUERY = "/api/user-queries/add";
    private static final String EDIT_USER_QUERY = "/api/user-queries/{queryId}";
    private static final String REMOVE_USER_QUERY = "/api/user-queries/remove";
    /**
     * Carries two placeholders, both filled by putTagToMessage. GET_TAG_ENTITY_DETAILS is the same
     * path with /details added and is read with GET.
     */
    private static final String PUT_TAG_TO_MESSAGE = "/api/tags/entities/{tagEntityTypeId}/{tagEntityId}";
    private static final String GET_TAG_ENTITY_DETAILS = "/api/tags/entities/{tagEntityTypeId}/{tagEntityId}/details";

    /**
     * Public, so callers may build separate instances beside the shared one from getInstance. The
     * context goes to BaseOkHttpService, and the callbacks below use the inherited context for
     * string resources, session lookups and invalid-session checks.
     */
    public V3GlobalService(Context context) {
        super(context);
    }

    /**
     * Get the instance of a global service, or creates a new one if needed.
     * @param context native context to be used in case that we need to create a new instance
     * @return valid instance of a global service
     */
    public static V3GlobalService getInstance(Context context) {
        // Only the first call creates the instance, so it is built with the context passed then;
        // any later call returns it and ignores its own argument.
        if(instance == null) {
            instance = new V3GlobalService(context);
        }
        return instance;
    }

    /**
     * Method used for search
     *
     * @param requestModel Request to be sent
     */
    public void search(final SearchRequestModel requestModel, final SearchListener listener){
        // Unlike the segment and query methods, this one takes the session id from DatabaseService
        // rather than from the request model.
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + SEARCH;
        // The session id is joined to the URL by plain string concatenation, not through
        // UrlBuilder as in the GET methods further down.
        endPoint = endPoint + "?sessionId=" + DatabaseService.getSessionId(context);
        // A fresh default Gson turns the whole request model into the JSON body. Responses are
        // read with the shared Gson from KnowledgeApp instead, so any settings on that shared
        // instance are not used when writing this body.
        String json = new Gson().toJson(requestModel);
        // The body is labelled application/json. MediaType.parse supplies the content type sent
        // with it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        // Calling post makes this a POST. The tag string travels with the request object and can
        // be read back through Request.tag().
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("search")
                .post(body)
                .build();

        // enqueue returns at once, and the outcome arrives later through the Callback, which is
        // wrapped in OkHttpService.SimpleCallback before these handlers see it.
        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure carries no server message, so the listener gets a generic,
                // localised network error built from a string resource. A null listener is skipped
                // on this path.
                if(listener != null) {
                    listener.onSearchFailed(new APIError(context.getString
                            (R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if (NetworkServiceUtils.evaluateResponse(response, listener)) {
                    return;
                }
                Message message = new Message();
                // OkHttp lets a response body be read only once. The text is therefore taken a
                // single time, stored in the Message's data Bundle under the key json, and read
                // straight back so that both parses below can reuse it.
                message.setData(new BundleBuilder().withString("json", response.body().string())
                        .getBundle());
                String json = message.getData().getString("json");
                // Every response is first read as the generic APIResponse so its error field can
                // be checked before the endpoint-specific model is used.
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson
                        (json, APIResponse.class);
                // When this check returns true, the callback ends here and the listener hears
                // nothing about this call.
                if (NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                    return;
                }

                // An error object in the body wins over any data: the listener gets that APIError
                // and the SearchModel is never parsed.
                if (apiResponse.getError() != null) {
                    listener.onSearchFailed(apiResponse.getError());
                } else {
                    // The same JSON is parsed a second time as SearchModel only when no error is
                    // present.
                    SearchModel searchModel = KnowledgeApp.getInstance().getGsonInstance()
                            .fromJson(json, SearchModel.class);
                    listener.onSearch(searchModel);
                }
            }
        }));

    }

    /**
     * Method used to get user segments
     *
     * @param requestModel Request to be sent
     */
    public void getUserSegments(UserSegmentRequest requestModel, final UserSegmentListener listener){
        // Session, scope, filters and paging all come from the request model, including its own
        // session id.
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_USER_SEGMENTS;

        // Any exception thrown while the URL is assembled is caught below and logged, and the
        // method returns early. In that case no request is sent and the listener is never called.
        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            // Book scope takes precedence over site scope. With bookId 5 and siteId 3, only
            // bookId=5 is sent; with bookId 0 and siteId 3, only siteId=3 is sent. If both are
            // zero or negative, neither parameter appears.
            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

            // A zero or negative id means no filter and leaves the parameter out. The same rule
            // applies to ownerUserId just below.
            if( requestModel.getUserQueryId() > 0){
                urlBuilder.addParameterEncoded("userQueryId", requestModel.getUserQueryId());
            }

            if( requestModel.getOwnerUserId() > 0){
                urlBuilder.addParameterEncoded("ownerUserId", requestModel.getOwnerUserId());
            }

            // TextUtils.isEmpty is true for both null and a zero-length string, so a missing
            // filter and a blank one are treated alike and nothing is sent.
            if( !TextUtils.isEmpty(requestModel.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter", requestModel.getFlexFilter());
            }

            // Offset and limit are always sent, whatever their values, unlike the optional filters
            // above.
            urlBuilder
                    .addParameterEncoded("offset", requestModel.getOffset())
                    .addParameterEncoded("limit", requestModel.getLimit());
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // No method is set on the builder, so OkHttp sends a GET with all data in the query string
        // built above.
        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserSegments")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Segments has failed");
                if( listener != null){
                    listener.onUserSegmentsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                // Here the list model is parsed before the error check. If that parse throws, the
                // catch only logs it, the error check never runs and the listener is not called.
                try{
                    UserSegmentListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSegmentListModel.class);
                    // When an error is present, the already-parsed list model is dropped and only
                    // the APIError goes to the listener.
                    if( apiResponse.getError() != null ){
                        listener.onUserSegmentsFailed(apiResponse.getError());
                    }else{
                        listener.onUserSegments(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to get user segment details
     *
     * @param requestModel Request to be sent
     */
    public void getUserSegment(UserSegmentDetailsRequest requestModel, final UserSegmentDetailsListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + GET_USER_SEGMENT;
        // The braces are escaped because replaceAll treats its first argument as a regular
        // expression. For segment id 42 the path becomes /api/user-segments/42. String.valueOf
        // inserts whatever value the model holds, 0 included.
        endPoint = endPoint.replaceAll("\\{segmentId\\}", String.valueOf(requestModel.getUserSegmentId()));

        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            // Only session and scope accompany the id in the path, with the same book-before-site
            // rule. This read has no paging or filters.
            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserSegment")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Segment has failed");
                if( listener != null){
                    listener.onUserSegmentFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // Parsed as a single UserSegmentModel inside the try, so a parse failure is
                    // logged and leaves the listener without a callback.
                    UserSegmentModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSegmentModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserSegmentFailed(apiResponse.getError());
                    }else{
                        listener.onUserSegment(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to edit a user segment
     *
     * @param requestModel Request to be sent
     */
    public void editUserSegment(EditUserSegmentRequest requestModel, final EditUserSegmentListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + EDIT_USER_SEGMENT;
        // The segment id goes into the path here and not into the form, unlike removeUserSegment,
        // which sends it as a form field.
        endPoint = endPoint.replaceAll("\\{segmentId\\}", String.valueOf(requestModel.getUserSegmentId()));

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            // FormBody builds an application/x-www-form-urlencoded body from string pairs, so int
            // values are turned into text with Integer.toString first.
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                formBodyBuilder.add("bookId", Integer.toString(requestModel.getBookId()));
            } else if( requestModel.getSiteId() > 0){
                formBodyBuilder.add("siteId", Integer.toString(requestModel.getSiteId()));
            }

            // The title is always added, whatever its value, unlike addUserSegment, which leaves
            // out an empty one.
            formBodyBuilder.add("title", requestModel.getTitle());

            body = formBodyBuilder.build();
        }catch (Exception e) {
            // This catch covers building the form body. Any exception here is logged and ends the
            // method with no request and no listener call.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // put sends the form with HTTP PUT to the id path. The request tag names the operation.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("editUserSegment")
                .put(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating User Segment has failed");
                if( listener != null){
                    listener.onUserSegmentFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                // Success carries no payload: the listener is only told the update happened, and
                // nothing beyond the error field is read from the body.
                if( apiResponse.getError() != null ){
                    listener.onUserSegmentFailed(apiResponse.getError());
                }else{
                    listener.onUserSegmentUpdated();
                }
            }
        }));
    }

    /**
     * Method used to remove a user segment
     *
     * @param requestModel Request to be sent
     */
    public void removeUserSegment(RemoveUserSegmentRequest requestModel, final RemoveUserSegmentListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + REMOVE_USER_SEGMENT;

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            // Both the session id and the segment to delete travel in the POST form; this call
            // puts no id in the path.
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId())
                    .add("userSegmentId", Integer.toString(requestModel.getUserSegmentId()));

            if( requestModel.getBookId() > 0){
                formBodyBuilder.add("bookId", Integer.toString(requestModel.getBookId()));
            } else if( requestModel.getSiteId() > 0){
                formBodyBuilder.add("siteId", Integer.toString(requestModel.getSiteId()));
            }

            body = formBodyBuilder.build();
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // A POST to the fixed /remove path. The server can only learn which segment to delete from
        // the form fields above.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("removeUserSegment")
                .post(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Removing User Segment has failed");
                if( listener != null){
                    listener.onUserSegmentRemoveFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                // As with editing, success is signalled without a model.
                if( apiResponse.getError() != null ){
                    listener.onUserSegmentRemoveFailed(apiResponse.getError());
                }else{
                    listener.onUserSegmentRemoved();
                }
            }
        }));
    }

    /**
     * Method used to add a user segment
     *
     * @param requestModel Request to be sent
     */
    public void addUserSegment(AddUserSegmentRequest requestModel, final AddUserSegmentListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + ADD_USER_SEGMENT;

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                formBodyBuilder.add("bookId", Integer.toString(requestModel.getBookId()));
            } else if( requestModel.getSiteId() > 0){
                formBodyBuilder.add("siteId", Integer.toString(requestModel.getSiteId()));
            }

            // Every field after the scope is optional and is left out when empty or zero. With an
            // empty title, userQueryId 7 and no userIds, the form holds sessionId, the scope field
            // if any, and userQueryId=7.
            if( !TextUtils.isEmpty(requestModel.getTitle())) {
                formBodyBuilder.add("title", requestModel.getTitle());
            }

            // This test is != 0 rather than the > 0 used elsewhere, so any non-zero id, negative
            // ones included, is sent.
            if( requestModel.getUserQueryId() != 0 ){
                formBodyBuilder.add("userQueryId", Integer.toString(requestModel.getUserQueryId()));
            }

            // userIds is passed through as the single string the model returns; no splitting or
            // formatting happens here.
            if( !TextUtils.isEmpty(requestModel.getUserIds())){
                formBodyBuilder.add("userIds", requestModel.getUserIds());
            }

            body = formBodyBuilder.build();
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // A POST to the fixed /add path with the optional fields gathered above.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("addUserSegment")
                .post(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Adding User Segment has failed");
                if( listener != null){
                    listener.onUserSegmentAddedFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // The created segment is read as CreateUserSegmentResponse before the error
                    // check. It reaches onUserSegmentAdded only when the body has no error.
                    CreateUserSegmentResponse model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CreateUserSegmentResponse.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserSegmentAddedFailed(apiResponse.getError());
                    }else{
                        listener.onUserSegmentAdded(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to add a user query
     *
     * @param requestModel Request to be sent
     */
    public void addUserQuery(CreateUserQueryRequestModel requestModel, final AddUserQueryListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + ADD_USER_QUERY;
        // Like search, this sends the whole request model as JSON, with the session id from
        // DatabaseService in the query string, rather than as a form.
        endPoint = endPoint + "?sessionId=" + DatabaseService.getSessionId(context);
        String json = new Gson().toJson(requestModel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        // A POST to the fixed /add path for queries. No form values are used here; the JSON body
        // carries everything.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("addUserQuery")
                .post(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Adding User Query has failed");
                if( listener != null){
                    listener.onUserQueryAddedFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // The new query comes back as CreateUserQueryResponseModel. A parse failure is
                    // caught and logged, and then the listener is not called.
                    CreateUserQueryResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CreateUserQueryResponseModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserQueryAddedFailed(apiResponse.getError());
                    }else{
                        listener.onUserQueryAdded(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to edit a user query
     *
     * @param requestModel Request to be sent
     */
    public void editUserQuery(EditUserQueryRequest requestModel, final EditUserQueryListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + EDIT_USER_QUERY;
        // The query id fills the queryId placeholder, so id 12 gives /api/user-queries/12.
        endPoint = endPoint.replaceAll("\\{queryId\\}", String.valueOf(requestModel.getUserQueryId()));

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                formBodyBuilder.add("bookId", Integer.toString(requestModel.getBookId()));
            } else if( requestModel.getSiteId() > 0){
                formBodyBuilder.add("siteId", Integer.toString(requestModel.getSiteId()));
            }

            // The title is always sent, as in editUserSegment.
            formBodyBuilder.add("title", requestModel.getTitle());

            body = formBodyBuilder.build();
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // PUT to the query's id path. This is the same URL that getUserQuery reads with GET.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("editUserQuery")
                .put(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating User Query has failed");
                if( listener != null){
                    // Both transport and server errors for this call are reported through
                    // onUserQueryFailed.
                    listener.onUserQueryFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                if( apiResponse.getError() != null ){
                    listener.onUserQueryFailed(apiResponse.getError());
                }else{
                    listener.onUserQueryUpdated();
                }
            }
        }));
    }

    /**
     * Method used to remove a user query
     *
     * @param requestModel Request to be sent
     */
    public void removeUserQuery(RemoveUserQueryRequest requestModel, final RemoveUserQueryListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + REMOVE_USER_QUERY;

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            // The query id travels in the POST form, mirroring removeUserSegment.
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId())
                    .add("userQueryId", Integer.toString(requestModel.getUserQueryId()));

            if( requestModel.getBookId() > 0){
                formBodyBuilder.add("bookId", Integer.toString(requestModel.getBookId()));
            } else if( requestModel.getSiteId() > 0){
                formBodyBuilder.add("siteId", Integer.toString(requestModel.getSiteId()));
            }

            body = formBodyBuilder.build();
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // A POST to the fixed /remove path for queries, identified only by the form fields above.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("removeUserQuery")
                .post(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Removing User Query has failed");
                if( listener != null){
                    listener.onUserQueryRemoveFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                if( apiResponse.getError() != null ){
                    listener.onUserQueryRemoveFailed(apiResponse.getError());
                }else{
                    listener.onUserQueryRemoved();
                }
            }
        }));
    }

    /**
     * Method used to get the users within a specific segment
     *
     * @param requestModel Request to be sent
     */
    public void getUserSegmentUsers(UserSegmentUsersRequest requestModel, final UserSegmentUsersListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_USER_SEGMENT_USERS;
        // The segment id fills the path, while scope, filter and paging go into the query string.
        // This call does not send the userQueryId or ownerUserId filters used by getUserSegments.
        endPoint = endPoint.replaceAll("\\{segmentId\\}", String.valueOf(requestModel.getUserSegmentId()));

        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

            if( !TextUtils.isEmpty(requestModel.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter", requestModel.getFlexFilter());
            }

            // Offset and limit are always sent here too, so the member list can be fetched page by
            // page.
            urlBuilder
                    .addParameterEncoded("offset", requestModel.getOffset())
                    .addParameterEncoded("limit", requestModel.getLimit());
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserSegmentUsers")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Segments has failed");
                if( listener != null){
                    listener.onUserSegmentsUsersFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // The member list is parsed as UserSemiAnonymousSummaryListModel before the
                    // error check, following the same order as getUserSegments.
                    UserSemiAnonymousSummaryListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSemiAnonymousSummaryListModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserSegmentsUsersFailed(apiResponse.getError());
                    }else{
                        listener.onUserSegmentsUsers(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to get user queries
     *
     * @param requestModel Request to be sent
     */
    public void getUserQueries(UserSegmentRequest requestModel, final UserQueryListener listener){
        // Takes the same UserSegmentRequest type as getUserSegments but sends only scope,
        // ownerUserId, flexFilter and paging; it never reads the model's userQueryId.
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_USER_QUERIES;

        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

            if( requestModel.getOwnerUserId() > 0){
                urlBuilder.addParameterEncoded("ownerUserId", requestModel.getOwnerUserId());
            }

            if( !TextUtils.isEmpty(requestModel.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter", requestModel.getFlexFilter());
            }

            urlBuilder
                    .addParameterEncoded("offset", requestModel.getOffset())
                    .addParameterEncoded("limit", requestModel.getLimit());
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserQueries")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Queries has failed");
                if( listener != null){
                    listener.onUserQueriesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // Parsed as UserQueryListModel inside the try. A parse failure is logged, and
                    // the listener then gets neither callback.
                    UserQueryListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserQueryListModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserQueriesFailed(apiResponse.getError());
                    }else{
                        listener.onUserQueries(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to get user query details
     *
     * @param requestModel Request to be sent
     */
    public void getUserQuery(UserSegmentQueryDetailsRequest requestModel, final UserSegmentQueryDetailsListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_USER_QUERY;
        // Read with GET on the same path that editUserQuery writes with PUT. Query id 12 again
        // yields /api/user-queries/12.
        endPoint = endPoint.replaceAll("\\{queryId\\}", String.valueOf(requestModel.getUserQueryId()));

        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            // Only session and scope accompany the id, with book still taking precedence over
            // site.
            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserQuery")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Query has failed");
                if( listener != null){
                    listener.onUserSegmentQueryFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // One query arrives as UserQueryModel and is handed to onUserSegmentQuery when
                    // the body has no error.
                    UserQueryModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserQueryModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserSegmentQueryFailed(apiResponse.getError());
                    }else{
                        listener.onUserSegmentQuery(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to get user query categories
     *
     * @param requestModel Request to be sent
     */
    public void getUserQueryCategories(SegmentCriteriaRequest requestModel, final UserQueryCategoriesListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        // Only session and scope are sent to this fixed path; there is no placeholder to fill.
        String endPoint = singleton.getApiEndpoint() + GET_USER_QUERY_CATEGORIES;

        UrlBuilder urlBuilder;
        try{
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());

            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserQueryCategories")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Query Categories has failed");
                if( listener != null){
                    listener.onUserQueryCategoriesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // CriterionCategoryListModel is parsed inside the try, so malformed data is
                    // logged and the listener gets no callback.
                    CriterionCategoryListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CriterionCategoryListModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserQueryCategoriesFailed(apiResponse.getError());
                    }else{
                        listener.onUserQueryCategories(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to fill the user query criteria
     *
     * @param requestModel Request to be sent
     */

    public void getUserQueryCriterionTemplates(UserSegmentQueryCriterionTemplateRequest requestModel, final UserQueryCriterionTemplatesListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_USER_QUERY_CRITERION_TEMPLATES;

        UrlBuilder urlBuilder;
        try{
            // categoryId is always sent, while entityId and entityTypeId below are added only when
            // positive. With categoryId 3, bookId 0, siteId 8 and entityId 0, the query carries
            // sessionId, categoryId=3 and siteId=8.
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId())
                    .addParameterEncoded("categoryId", requestModel.getCategoryId());

            if( requestModel.getBookId() > 0){
                urlBuilder.addParameterEncoded("bookId", requestModel.getBookId());
            } else if( requestModel.getSiteId() > 0){
                urlBuilder.addParameterEncoded("siteId", requestModel.getSiteId());
            }

            // entityId and entityTypeId are checked independently, so either one can be sent
            // without the other.
            if( requestModel.getEntityId() > 0){
                urlBuilder.addParameterEncoded("entityId", requestModel.getEntityId());
            }

            if( requestModel.getEntityTypeId() > 0){
                urlBuilder.addParameterEncoded("entityTypeId", requestModel.getEntityTypeId());
            }

        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // A GET that carries every value in the URL assembled above.
        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getUserQueryCriterionTemplates")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Get User Query Criterion Templates has failed");
                if( listener != null){
                    listener.onUserQueryCriterionTemplatesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                try{
                    // The templates are read as CriterionTemplateListModel before the error check.
                    // An error in the body still goes to the failure callback instead.
                    CriterionTemplateListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CriterionTemplateListModel.class);
                    if( apiResponse.getError() != null ){
                        listener.onUserQueryCriterionTemplatesFailed(apiResponse.getError());
                    }else{
                        listener.onUserQueryCriterionTemplates(model);
                    }
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "Error parsing json");
                }
            }
        }));
    }

    /**
     * Method used to put tag to a message
     *
     * @param requestModel Request to be sent
     */
    public void putTagToMessage(PutTagToMessageRequest requestModel, final PutTagToMessageListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();

        String endPoint = singleton.getApiEndpoint() + PUT_TAG_TO_MESSAGE;
        // The two placeholders are filled one after the other. With entity type 2 and entity id
        // 510, the path ends in /api/tags/entities/2/510.
        endPoint = endPoint.replaceAll("\\{tagEntityTypeId\\}", String.valueOf(requestModel.getEntityTypeId()));
        endPoint = endPoint.replaceAll("\\{tagEntityId\\}", String.valueOf(requestModel.getEntityId()));

        RequestBody body;
        FormBody.Builder formBodyBuilder;
        try{
            formBodyBuilder = new FormBody.Builder()
                    .add("sessionId", requestModel.getSessionId());

            // tagId is always sent, and exactly one of the branches below then adds the value to
            // apply.
            formBodyBuilder.add("tagId", Integer.toString(requestModel.getTagId()));

            //Depending on the tag option, we will add the relevant form param
            if( requestModel.getDate() > 0 ){
                formBodyBuilder.add("date", Long.toString(requestModel.getDate()));
            }else if( requestModel.getLatitude() != null && requestModel.getLongitude() != null ){
                formBodyBuilder.add("latitude", Double.toString(requestModel.getLatitude()));
                formBodyBuilder.add("longitude", Double.toString(requestModel.getLongitude()));
            }else if( !TextUtils.isEmpty(requestModel.getTagOptionIds())){
                formBodyBuilder.add("tagOptionIds", requestModel.getTagOptionIds());
            }else{
                // Reached when there is no positive date, no full coordinate pair and no non-empty
                // tagOptionIds. The untag list is then added with whatever value it holds.
                formBodyBuilder.add("untagOptionIds", requestModel.getUntagOptionIds());
            }
            // Any exception while filling the form, in any branch above, is caught below and ends
            // the method without a request.
            body = formBodyBuilder.build();
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        // PUT to the entity path. The request tag for this call is putTagMessage.
        Request request = new Request.Builder()
                .url(endPoint)
                .tag("putTagMessage")
                .put(body)
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Updating User Segment has failed");
                if( listener != null){
                    // A transport failure is reported through onMessageTagUpdateFailed with the
                    // generic network text.
                    listener.onMessageTagUpdateFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                // Here the model is parsed only after the error check, and outside any try block.
                if( apiResponse.getError() != null ){
                    listener.onMessageTagUpdateFailed(apiResponse.getError());
                }else{
                    // The reply is read as EntityTagInfoDetailsModel, the same model
                    // getTagEntityDetails passes on.
                    EntityTagInfoDetailsModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, EntityTagInfoDetailsModel.class);
                    listener.onMessageTagUpdated(model);
                }
            }
        }));
    }

    /**
     * Method used to get tag details
     *
     * @param requestModel Request to be sent
     */
    public void getTagEntityDetails(GetTagEntityDetailsRequest requestModel, final TagEntityDetailsListener listener){
        KnowledgeApp singleton = KnowledgeApp.getInstance();
        String endPoint = singleton.getApiEndpoint() + GET_TAG_ENTITY_DETAILS;
        // Uses the same placeholder pair as putTagToMessage, on the /details path.
        endPoint = endPoint.replaceAll("\\{tagEntityTypeId\\}", String.valueOf(requestModel.getEntityTypeId()));
        endPoint = endPoint.replaceAll("\\{tagEntityId\\}", String.valueOf(requestModel.getEntityId()));

        UrlBuilder urlBuilder;
        try{
            // The session id is the only query parameter; everything else is in the path.
            urlBuilder = new UrlBuilder(endPoint)
                    .addParameterEncoded("sessionId", requestModel.getSessionId());
        }catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;

        }

        Request request = new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getTagEntityDetails")
                .build();

        client.newCall(request).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Like search, this failure path does not log; it only reports the generic network
                // error.
                if( listener != null){
                    listener.onTagDetailsFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Check for network errors, and stop if we don't have a valid response
                if( NetworkServiceUtils.evaluateResponse(response, listener)) return;
                Message message = new Message();
                message.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                String json = message.getData().getString("json");
                APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                if( NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) return;

                if( apiResponse.getError() != null ){
                    listener.onTagDetailsFailed(apiResponse.getError());
                }else{
                    // The details model is parsed only when the body has no error, then passed to
                    // onTagDetails.
                    EntityTagInfoDetailsModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, EntityTagInfoDetailsModel.class);
                    listener.onTagDetails(model);
                }
            }
        }));
    }

    /**
     * Callbacks for search: onSearch receives the SearchModel parsed from an error-free body, and
     * onSearchFailed receives the server's APIError or the generic network error. Every listener
     * here extends BaseEndpointListener, so it can be given to
     * NetworkServiceUtils.evaluateResponse.
     */
    public static interface SearchListener extends BaseEndpointListener{
        public void onSearch(SearchModel searchResults);
        public void onSearchFailed(APIError error);
    }

    /**
     * Used by getUserSegments, which delivers the parsed UserSegmentListModel or an APIError.
     */
    public static interface UserSegmentListener extends BaseEndpointListener{
        public void onUserSegments(UserSegmentListModel listModel);
        public void onUserSegmentsFailed(APIError error);
    }

    /**
     * Used by getUserSegment. Its failure method has the same name as the one in
     * EditUserSegmentListener, so a class implementing both handles both failures in one method.
     */
    public static interface UserSegmentDetailsListener extends BaseEndpointListener{
        public void onUserSegment(UserSegmentModel model);
        public void onUserSegmentFailed(APIError error);
    }

    /**
     * Used by editUserSegment. The success method has no argument because the response body is
     * only checked for an error.
     */
    public static interface EditUserSegmentListener extends BaseEndpointListener{
        public void onUserSegmentUpdated();
        public void onUserSegmentFailed(APIError error);
    }

    /**
     * Used by removeUserSegment; success again carries no data.
     */
    public static interface RemoveUserSegmentListener extends BaseEndpointListener{
        public void onUserSegmentRemoved();
        public void onUserSegmentRemoveFailed(APIError error);
    }

    /**
     * Used by getUserQuery, which delivers one UserQueryModel or an APIError.
     */
    public static interface UserSegmentQueryDetailsListener extends BaseEndpointListener{
        public void onUserSegmentQuery(UserQueryModel model);
        public void onUserSegmentQueryFailed(APIError error);
    }

    /**
     * Used by editUserQuery; onUserQueryFailed covers both transport and server errors.
     */
    public static interface EditUserQueryListener extends BaseEndpointListener{
        public void onUserQueryUpdated();
        public void onUserQueryFailed(APIError error);
    }

    /**
     * Used by removeUserQuery; success carries no data.
     */
    public static interface RemoveUserQueryListener extends BaseEndpointListener{
        public void onUserQueryRemoved();
        public void onUserQueryRemoveFailed(APIError error);
    }

    /**
     * Used by addUserSegment; the created segment arrives as CreateUserSegmentResponse.
     */
    public static interface AddUserSegmentListener extends BaseEndpointListener{
        public void onUserSegmentAdded(CreateUserSegmentResponse model);
        public void onUserSegmentAddedFailed(APIError error);
    }

    /**
     * Used by addUserQuery; the created query arrives as CreateUserQueryResponseModel.
     */
    public static interface AddUserQueryListener extends BaseEndpointListener{
        public void onUserQueryAdded(CreateUserQueryResponseModel model);
        public void onUserQueryAddedFailed(APIError error);
    }

    /**
     * Used by getUserSegmentUsers, which delivers one page of segment members as
     * UserSemiAnonymousSummaryListModel.
     */
    public static interface UserSegmentUsersListener extends BaseEndpointListener{
        public void onUserSegmentsUsers(UserSemiAnonymousSummaryListModel model);
        public void onUserSegmentsUsersFailed(APIError error);
    }

    /**
     * Used by getUserQueries, which delivers a UserQueryListModel.
     */
    public static interface UserQueryListener extends BaseEndpointListener{
        public void onUserQueries(UserQueryListModel model);
        public void onUserQueriesFailed(APIError error);
    }

    /**
     * Used by getUserQueryCategories, which delivers a CriterionCategoryListModel.
     */
    public static interface UserQueryCategoriesListener extends BaseEndpointListener{
        public void onUserQueryCategories(CriterionCategoryListModel model);
        public void onUserQueryCategoriesFailed(APIError error);
    }

    /**
     * Used by getUserQueryCriterionTemplates, which delivers a CriterionTemplateListModel.
     */
    public static interface UserQueryCriterionTemplatesListener extends BaseEndpointListener{
        public void onUserQueryCriterionTemplates(CriterionTemplateListModel model);
        public void onUserQueryCriterionTemplatesFailed(APIError error);
    }

    /**
     * Used by putTagToMessage; on success it receives the tag details parsed from the reply.
     */
    public static interface PutTagToMessageListener extends BaseEndpointListener{
        public void onMessageTagUpdated(EntityTagInfoDetailsModel model);
        public void onMessageTagUpdateFailed(APIError error);
    }

    /**
     * Used by getTagEntityDetails; it shares its success model type with PutTagToMessageListener.
     */
    public static interface TagEntityDetailsListener extends BaseEndpointListener{
        public void onTagDetails(EntityTagInfoDetailsModel model);
        public void onTagDetailsFailed(APIError error);
    }
}
