/*
 * Wraps the community REST endpoints. Each request method fills the path placeholders of one
 * endpoint template from a request object. It then adds the session id and any optional fields as
 * query parameters or a form or multipart body, and enqueues an asynchronous call on the client
 * inherited from BaseOkHttpService. Response handling has one shape throughout: a shared status
 * check through NetworkServiceUtils.evaluateResponse, the body read once into a string, a parse
 * into APIResponse for a session check and usually an error check, then a parse into the
 * endpoint's own model, sometimes a write to the local JSON or SQL store, and last the matching
 * listener method. One instance is shared through getInstance, and the methods don't depend on
 * being called in any order.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.solvoto.devel.R;
import com.solvoto.devel.communication.community.EditCommunityTopicRequest;
import com.solvoto.devel.communication.community.EditCommunityTopicSettingsRequest;
import com.solvoto.devel.communication.community.GetCommunityConfigRequest;
import com.solvoto.devel.communication.community.GetCommunitySurroundingMessagesRequest;
import com.solvoto.devel.communication.community.GetCommunityTopicAttachmentsRequest;
import com.solvoto.devel.communication.community.GetInvitableUsersInTopicRequest;
import com.solvoto.devel.communication.community.GetMessagesInTopicRequest;
import com.solvoto.devel.communication.community.GetUserTopicListRequest;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.communication.community.LeaveTopicRequest;
import com.solvoto.devel.communication.community.PostAddFolderRequest;
import com.solvoto.devel.communication.community.PostAddMessageToTopicRequest;
import com.solvoto.devel.communication.community.PostAddTopicRequest;
import com.solvoto.devel.communication.community.PostAddTopicWithMessageRequest;
import com.solvoto.devel.communication.community.PostInviteUsersToTopicRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.communication.community.UnArchiveTopicRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.community.CommunityMessageAddResponseModel;
import com.solvoto.devel.model.community.CommunityMessageListResponseModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.community.CommunityPreviewMessagesModel;
import com.solvoto.devel.model.community.CommunityTopicAttachmentListModel;
import com.solvoto.devel.model.community.CommunityTopicGetUsersModel;
import com.solvoto.devel.model.community.CommunityUserAddTopicResponseModel;
import com.solvoto.devel.model.community.CommunityUserAddTopicWithMessageResponseModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.user.UserFolderAddResponseModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.BaseOkHttpService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.JsonDatabaseService;
import com.solvoto.devel.service.OkHttpService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.MediaUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service handles all calls pertaining to Community and it's information
 */

@SuppressWarnings("ALL")
public class V3CommunityService extends BaseOkHttpService {
    /**
     * Fully qualified class name, used as the tag on every log line written by this service.
     */
    private final static String LOG_TAG = V3CommunityService.class.getName();

    /**
     * Receives the result of getCommunityConfig. onConfigFailed gets either the server's own error
     * object or a new APIError holding the localized generic network-error text when the transport
     * fails.
     */
    public interface CommunityConfigListener extends BaseEndpointListener {
        void onConfigReceived(CommunityConfigHashModel configHash);
        void onConfigFailed(APIError error);
    }

    /**
     * Shared by getTopics and getTopicList. Both pass only the data part of
     * CommunityFoldersHashModel, not the wrapper, so one implementation can serve both the full
     * and the paged topic fetch.
     */
    public interface CommunityTopicsListener extends BaseEndpointListener {
        void onTopicsReceived(CommunityFoldersModel folders);
        void onTopicsError(APIError error);
    }

    /**
     * Result of addNewTopic: the new topic's id plus the folder data nested under the response's
     * folders field. A transport failure gives an APIError built from the IOException message, not
     * the localized generic error that the GET methods use.
     */
    public interface CommunityAddTopicListener extends BaseEndpointListener {
        void onAddTopicSucceeded(int topicId, CommunityFoldersModel folders);
        void onAddTopicFailed(APIError apiError);
    }

    /**
     * Result of addTopicWithMessage, which passes the whole parsed response model.
     * onAddTopicSucceeded is called only when the response's folders field can be read, because
     * the cache write and the success call share one try block.
     */
    public interface AddTopicWithMessageListener extends BaseEndpointListener {
        void onAddTopicSucceeded(CommunityUserAddTopicWithMessageResponseModel responseModel);
        void onAddTopicFailed(APIError apiError);
    }

    /**
     * Used by getSpecificUsersInCommunity and getAllJoinedUserIdsInCommunity. Neither response
     * handler calls onGetUsersFailed, so this method fires only on transport failure; a server
     * error body is still parsed and delivered through onGetUsersSucceeded.
     */
    public interface CommunityGetUsersListener extends BaseEndpointListener{
        void onGetUsersSucceeded(CommunityUserListModel model);
        void onGetUsersFailed(APIError apiError);
    }

    /**
     * Used by getMessagesInTopic. The failure path is taken only for an error object with a
     * non-empty message, or for a transport failure.
     */
    public interface CommunityGetMessagesForTopicListener extends BaseEndpointListener{
        void onMessagesRetrieved(CommunityMessageListResponseModel model);
        void onMessagesFailed(APIError apiError);
    }

    public interface CommunityTopicReadListener extends BaseEndpointListener {
        void onTopicRead();
    }

    /**
     * Used by addMessageToTopic. Each message in the delivered model already has its author data
     * filled in from the local user store before onMessageAdded runs.
     */
    public interface CommunityAddMessageToTopicListener extends BaseEndpointListener {
        void onMessageAdded(CommunityMessageAddResponseModel model);
        void onMessagesFailed(APIError apiError);
    }

    /**
     * Has only a success method. When the transport fails, getTopicAttachments only logs, so the
     * caller gets no callback at all.
     */
    public interface GetTopicAttchmentListener extends BaseEndpointListener {
        void onGetTopicAttchmentSucceeded(CommunityTopicAttachmentListModel attachmentListModel);
    }

    /**
     * Used by leaveTopic. The folder hash it receives is parsed from the same response text that
     * is written to the local community JSON just before.
     */
    public interface LeaveTopicListener extends BaseEndpointListener {
        void onLeaveTopicSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onLeaveTopicFailed(APIError apiError);
    }


    /**
     * Used by archiveTopic. On success it receives the folder hash parsed from the response, after
     * the same text has been cached as the community JSON.
     */
    public interface ArchiveTopicListener extends BaseEndpointListener {
        void onArchiveTopicSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onArchiveTopicFailed(APIError apiError);
    }

    /**
     * Used by unArchiveTopic. Its success and failure paths match those of ArchiveTopicListener.
     */
    public interface UnArchiveTopicListener extends BaseEndpointListener {
        void onUnArchiveTopicSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onUnArchiveTopicFailed(APIError apiError);
    }

    /**
     * Used by editTopic, whose success path passes null instead of a folder hash, so
     * implementations must not dereference the argument.
     */
    public interface EditTopicListener extends BaseEndpointListener {
        void onEditTopicSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onEditTopicFailed(APIError apiError);
    }

    /**
     * Used by editTopicSettings. Like EditTopicListener, it receives null on success.
     */
    public interface EditTopicSettingsListener extends BaseEndpointListener{
        void onEditTopicSettingsSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onEditTopicSettingsFailed(APIError apiError);
    }

    /**
     * Used by getUsersInTopic. Server error bodies are not routed to onUsersInTopicFailed; only
     * transport failures are.
     */
    public interface UsersInTopicListener extends BaseEndpointListener{
        void onUsersInTopicSucceeded(CommunityTopicGetUsersModel model);
        void onUsersInTopicFailed(APIError apiError);
    }

    /**
     * Used by getMentionableUsersInTopic. Failure means a transport error or an error object whose
     * message text is non-empty.
     */
    public interface MentionableUsersInTopicListener extends BaseEndpointListener{
        void onMentionableUsersInTopicSucceeded(CommunityUserListModel model);
        void onMentionableUsersInTopicFailed(APIError apiError);
    }

    /**
     * Used by inviteUsersToTopic, where success carries no data: an absent error field is the
     * whole result.
     */
    public interface EmptyReturnListener extends BaseEndpointListener {
        void onSuccess();
        void onFailure(APIError apiError);
    }

    /**
     * Used by getInvitableUsersInTopic. Any non-null error object in the reply goes to the failure
     * method.
     */
    public interface GetInvitableUsersInTopicListener extends BaseEndpointListener{
        void onInvitableUsersInTopicSucceeded(CommunityUserListModel model);
        void onInvitableUsersInTopicFailed(APIError apiError);
    }

    /**
     * Used by getSurroundingMessages. It receives the same message-list model type that
     * getMessagesInTopic delivers.
     */
    public interface SurroundingMessagesListener extends BaseEndpointListener {
        void onSurroundingMessagesSucceeded(CommunityMessageListResponseModel model);
        void onSurroundingMessagesFailed(APIError apiError);
    }

    /**
     * Used by addNewFolder. It receives the new folder's id and the updated folder data taken from
     * the response's folders field.
     */
    public interface CommunityAddFolderListener extends BaseEndpointListener {
        void onAddFolderSucceeded(int folderId, CommunityFoldersModel folders);
        void onAddFolderFailed(APIError apiError);
    }

    /**
     * Shared by addPostingUsersForTopic and removePostingUsersForTopic. On success both pass null
     * rather than a folder hash.
     */
    public interface PostingUsersListener extends BaseEndpointListener {
        void onPostingUsersSucceeded(CommunityFoldersHashModel foldersHashModel);
        void onPostingUsersFailed(APIError apiError);
    }

    /**
     * Shared by getWhitelistUsersInTopic and getBlacklistUsersInTopic. The same methods fire for
     * both, so a listener passed to both calls can't tell from the callback which list arrived.
     */
    public interface FilteredUsersInTopicListener extends BaseEndpointListener{
        void onFilteredUsersInTopicSucceeded(CommunityUserListModel model);
        void onFilteredUsersInTopicFailed(APIError apiError);
    }

    /**
     * Used by getPreviewMessages. The failure path covers transport errors and a non-null error
     * field in the reply.
     */
    public interface GetPreviewMessagesListener extends BaseEndpointListener{
        void onGetPreviewMessages(CommunityPreviewMessagesModel previewMessages);
        void onGetPreviewMessagesFailed(APIError apiError);
    }


    /**
     * Created lazily by getInstance and then kept in this static field. Through the base class it
     * holds the Context given at its creation.
     */
    private static V3CommunityService instance = null;

    /**
     * Returns the shared instance and builds it on the first call only. A Context passed on any
     * later call is ignored, because only the first one reaches the constructor.
     */
    public static V3CommunityService getInstance(Context context){
        if(instance == null){
            instance = new V3CommunityService(context);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance. The context and client fields
     * used by every method below come from the base class this constructor initialises.
     */
    private V3CommunityService(Context context){
        super(context);
    }

    //URL Endpoints
    private final static String GET_COMMUNITY_CONFIG = "/api/communities/{communityId}/config";
    /**
     * Path templates, appended to the app's API endpoint. Each {name} token is replaced with
     * replaceAll, whose first argument is a regex, so the braces are escaped in every pattern.
     * Example: communityId 12 and userId 7 turn this template into
     * /api/communities/12/users/7/topics.
     */
    private final static String GET_USER_TOPICS = "/api/communities/{communityId}/users/{userId}/topics";
    private final static String GET_COMMUNITY_PREVIEW_MESSAGES = "/api/communities/{communityId}/preview-messages"; // GET
    private final static String GET_USER_TOPIC_LIST = "/api/communities/{communityId}/users/{userId}/topic-list";
    private final static String POST_ADD_FOLDER = "/api/communities/{communityId}/users/{userId}/folders/add";
    private final static String POST_ADD_TOPIC = "/api/communities/{communityId}/topics/add";
    private final static String POST_ADD_TOPIC_WITH_MESSAGE = "/api/communities/{communityId}/topics/add-with-message";
    private final static String GET_ALL_JOINED_USERIDS_IN_COMMUNITY = "/api/communities/{communityId}/users";
    private final static String GET_WHITELIST_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/whitelist-users";
    private final static String GET_BLACKLIST_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/blacklist-users";
    /**
     * {userIds} is filled with String.valueOf(request.getUserIds()), so the path segment holds
     * whatever text that value turns into.
     */
    private final static String GET_SPECIFIC_USERS_IN_COMMUNITY = "/api/communities/{communityId}/users/{userIds}";
    private final static String GET_MESSAGES_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/messages";
    private final static String POST_ADD_MESSAGE_TO_TOPIC = "/api/communities/{communityId}/topics/{topicId}/messages/add";
    private final static String GET_TOPIC_ATTACHMENTS = "/api/communities/{communityId}/topics/{topicId}/attachments";
    private final static String POST_LEAVE_TOPIC = "/api/communities/{communityId}/users/{userId}/topics/leave";
    private final static String POST_ARCHIVE_TOPIC = "/api/communities/{communityId}/users/{userId}/topics/{topicId}/archive";
    private final static String POST_UNARCHIVE_TOPIC = "/api/communities/{communityId}/users/{userId}/topics/{topicId}/unarchive";
    private final static String PUT_EDIT_TOPIC = "/api/communities/{communityId}/topics/{topicId}";
    private final static String PUT_EDIT_TOPIC_SETTINGS = "/api/communities/{communityId}/users/{userId}/topics/{topicId}";
    private final static String GET_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/users";
    private final static String GET_MENTIONABLE_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/mentionable-users";
    private final static String POST_INVITE_USERS_TO_TOPIC = "/api/communities/{communityId}/topics/{topicId}/invite";
    /**
     * getInvitableUsersInTopic adds offset, limit and flexFilter to this path without checking any
     * of them.
     */
    private final static String GET_INVITABLE_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/inviteable-users"; // pass in flex filter param
    private final static String GET_SURROUNDING_MESSAGES = "/api/communities/{communityId}/topics/{topicId}/messages/{messageId}/surrounding-messages"; // v param
    /**
     * The add and remove methods build the same body. segmentId is sent only when positive,
     * userIds only when non-empty, and all only when true.
     */
    private final static String POST_ADD_POSTING_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/posting-users/add"; // post parameter: segmentId, userIds, or all
    private final static String POST_REMOVE_POSTING_USERS_IN_TOPIC = "/api/communities/{communityId}/topics/{topicId}/posting-users/remove"; // post parameter: segmentId, userIds, or all


    /**
     * Fetches the community config. configHash is sent only when the request holds non-empty text.
     * On success the raw response text is stored keyed by request.getBookId() rather than by
     * community id, and the model parsed from the same text goes to the listener.
     */
    public void getCommunityConfig(final GetCommunityConfigRequest request, final CommunityConfigListener listener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_COMMUNITY_CONFIG.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId", request.getSessionId());
            if(!TextUtils.isEmpty(request.getConfigHash())) {
                urlBuilder.addParameterEncoded("configHash", request.getConfigHash());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            // When the URL can't be built, the method logs and returns without starting a call, so
            // the listener receives no callback. Every method below handles build failures the
            // same way.
            return;
        }

        // The call runs asynchronously. The tag string is attached to the request, where OkHttp
        // exposes it through Request.tag() so that calls made by this method can be picked out.
        // The anonymous callback is handed over wrapped in OkHttpService.SimpleCallback.
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getCommunityConfig").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures, which in OkHttp include a cancelled call, report the
                // localized generic network error. The IOException text itself is not passed on.
                if(listener != null){
                    listener.onConfigFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // evaluateResponse gets the first look at the response and the listener. Only when
                // it returns false is the body parsed here; when it returns true, this callback
                // does nothing more.
                if(!NetworkServiceUtils.evaluateResponse(response, listener)){
                    Message msg = new Message();
                    // An OkHttp response body can be read only once, so its text is taken here. It
                    // goes through a Bundle and is read back unchanged as json, the single copy
                    // that both parses below work from.
                    msg.setData(new BundleBuilder().withString("json", response.body().string()).getBundle());
                    String json = msg.getData().getString("json");

                    // This first parse into the generic APIResponse reaches the error field
                    // without committing to the endpoint's own model.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    // evaluateStandaloneInvalidSession returns true when it has dealt with the
                    // reply as a session problem. In that case neither listener method is called.
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                        // A non-null error field means the server rejected the request even though
                        // evaluateResponse let the reply through.
                        if(apiResponse.getError() != null){
                            listener.onConfigFailed(apiResponse.getError());
                        }else{
                            CommunityConfigHashModel configHash = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityConfigHashModel.class);
                            // The raw JSON text is stored rather than the parsed model, under the
                            // book id from the request and not under its community id.
                            JsonDatabaseService.insertCommunityConfigJson(context,json, request.getBookId());
                            listener.onConfigReceived(configHash);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Fetches the user's folder and topic tree for one community. On success the whole response
     * text is cached under the community id, and only foldersHashModel.getData() reaches the
     * listener.
     */
    public void getTopics(final GetUserTopicsRequest request, final CommunityTopicsListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_USER_TOPICS.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getTopics").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Inventory has failed");
                if(endpointListener != null){
                    endpointListener.onTopicsError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same handling as getCommunityConfig: the status check first, then the session
                // check, then either the error field or the parsed model.
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                        Message msg = new Message();
                        msg.setData(new BundleBuilder()
                                .withString("json",response.body().string())
                                .getBundle());
                        String json = msg.getData().getString("json");
                        APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                        if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                            if (apiResponse.getError() != null) {
                                endpointListener.onTopicsError(apiResponse.getError());
                            } else {
                                // Gson parses the full response into the folder hash wrapper. The
                                // listener sees only its data part, while the cache below keeps
                                // the full text with the wrapper.
                                CommunityFoldersHashModel foldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityFoldersHashModel.class);
                                JsonDatabaseService.insertCommunityJson(context, json, request.getCommunityId());
                                endpointListener.onTopicsReceived(foldersHashModel.getData());
                            }
                        }

                }
            }
        }));
    }


    /**
     * Paged form of getTopics. sortAscending, offset and limit are sent on every call; flexFilter
     * and topicListHash only when non-empty. The result is stored through
     * insertCommunityPaginatedJson, not insertCommunityJson, yet the listener receives the same
     * folder data type as getTopics.
     */
    public void getTopicList(final GetUserTopicListRequest request, final CommunityTopicsListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_USER_TOPIC_LIST.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId())
                    .addParameterEncoded("sortAscending", request.isSortAscending());
            urlBuilder.addParameterEncoded("offset", request.getOffset());
            urlBuilder.addParameterEncoded("limit", request.getLimit());

            if(!TextUtils.isEmpty(request.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter", request.getFlexFilter());
            }

            // TextUtils.isEmpty is true for both null and "", so either value leaves topicListHash
            // out of the query.
            if(!TextUtils.isEmpty(request.getTopicListHash())){
                urlBuilder.addParameterEncoded("topicListHash", request.getTopicListHash());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getTopicList").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(endpointListener != null){
                    endpointListener.onTopicsError(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                        if(apiResponse.getError() != null){
                            endpointListener.onTopicsError(apiResponse.getError());
                        }else{
                            // The parsed model and the cached text come from the same json string,
                            // so what the listener sees matches what was stored.
                            CommunityFoldersHashModel foldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,CommunityFoldersHashModel.class);
                            JsonDatabaseService.insertCommunityPaginatedJson(context,json,request.getCommunityId());
                            endpointListener.onTopicsReceived(foldersHashModel.getData());
                        }
                    }

                }
            }
        }));
    }

    /**
     * Creates a topic with a form-encoded POST. Optional fields are left out rather than sent
     * empty: the ids only when positive, the description only when non-empty, and the two Boolean
     * flags only when not null.
     */
    public void addNewTopic(PostAddTopicRequest request, final CommunityAddTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("title",request.getTitle());
            // Example: folderId 0 or -1 sends no folderId field, while 5 sends folderId=5.
            // userSegmentId below follows the same rule.
            if(request.getFolderId() > 0) {
                feb.add("folderId", Integer.toString(request.getFolderId()));
            }
            if(request.getUserSegmentId() > 0){
                feb.add("userSegmentId", Integer.toString(request.getUserSegmentId()));
            }
            if(!TextUtils.isEmpty(request.getDescription())) {
                feb.add("description", request.getDescription());
            }
            // isUsersCanInvite returns a boxed Boolean. The null check keeps Boolean.toString from
            // unboxing null, and it lets null mean that the field is absent from the body.
            if(request.isUsersCanInvite() != null) {
                feb.add("usersCanInvite", Boolean.toString(request.isUsersCanInvite()));
            }
            if(request.isPostingUsersWhitelisted() != null) {
                feb.add("postingUsersWhitelisted", Boolean.toString(request.isPostingUsersWhitelisted()));
            }

            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("addNewTopic").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            // Unlike the GET methods, a transport failure here passes the
                            // IOException message itself, and Throwable.getMessage may return
                            // null.
                            endpointListener.onAddTopicFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            // Parsed as APIResponse first, so the error field can be checked
                            // before the topic-specific model is built.
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    endpointListener.onAddTopicFailed(apiResponse.getError());
                                } else {
                                    //update folder

                                    try {
                                        // Only the text of the response's folders field is cached,
                                        // through the same insertCommunityJson that getTopics
                                        // uses, keyed by community id.
                                        JSONObject obj = new JSONObject(json);
                                        JsonDatabaseService.insertCommunityJson(context, obj.getString("folders"), request.getCommunityId());

                                    } catch (JSONException e) {
                                        // A JSON failure here only skips the cache write. The Gson
                                        // parse and the success callback below still run.
                                        LogUtils.d(LOG_TAG, "Error parsing response");
                                    }

                                    // Gson reads the same text again, as the add-topic response
                                    // type. The listener gets the new topic id and the data part
                                    // of the folders object.
                                    CommunityUserAddTopicResponseModel foldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserAddTopicResponseModel.class);
                                    endpointListener.onAddTopicSucceeded(foldersHashModel.getTopicId(),foldersHashModel.getFolders().getData());
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Creates a topic and its first message in one multipart POST. progressListener is handed to
     * CountingFileRequestBody for the main attachment only; the thumbnail goes up as a plain file
     * body with no progress reports.
     */
    public void addTopicWithMessage(PostAddTopicWithMessageRequest request, final AddTopicWithMessageListener endpointListener, final CountingFileRequestBody.ProgressListener progressListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_TOPIC_WITH_MESSAGE;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));

        MultipartBody body;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId());

            // text is left out of the form when it is null or empty.
            if(!TextUtils.isEmpty(request.getText())) {
                builder.addFormDataPart("text", request.getText());
            }
            // The attachment object may be null, which skips both file parts. Its path and
            // thumbnail path are checked separately, so either part can be sent without the other.
            if(request.getAttachment() != null) {
                if(!TextUtils.isEmpty(request.getAttachment().getPath())) {
                    // The part's file name is the text after the last slash. Example:
                    // /storage/pics/a.jpg gives a.jpg. With no slash at all, lastIndexOf returns
                    // -1, so substring(0) keeps the whole path.
                    String filename = request.getAttachment().getPath().substring(request.getAttachment().getPath().lastIndexOf("/") + 1);
                    Uri mediaUri = Uri.parse(request.getAttachment().getPath());
                    CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context,new File(mediaUri.getPath()),filename, request.getAttachment().getContentType(), progressListener);
                    builder.addFormDataPart("attachment", filename, countingFileRequestBody);
                }
                if(!TextUtils.isEmpty(request.getAttachment().getVideoThumbnailPath())){
                    String filename = request.getAttachment().getVideoThumbnailPath().substring(request.getAttachment().getVideoThumbnailPath().lastIndexOf("/") + 1);
                    Uri mediaUri = Uri.parse(request.getAttachment().getVideoThumbnailPath());
                    // The thumbnail's MIME type comes from MediaUtils.getMimeType on the thumbnail
                    // path. RequestBody.create with a File reads the file only when the body is
                    // written out.
                    builder.addFormDataPart("attachmentThumbnail", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(request.getAttachment().getVideoThumbnailPath())), new File(mediaUri.getPath())));

                }
            }

            body = builder.build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("addTopicWithMessage").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onAddTopicFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            // Same checks as addNewTopic: the session check comes first, then any
                            // non-null error field means failure.
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    endpointListener.onAddTopicFailed(apiResponse.getError());
                                } else {
                                    //update folder

                                    try {
                                        // The folders read, the cache write, the Gson parse and
                                        // the success callback share one try block. A reply
                                        // without a folders field therefore produces no callback
                                        // at all, unlike addNewTopic, where the callback still
                                        // fires.
                                        JSONObject obj = new JSONObject(json);
                                        JsonDatabaseService.insertCommunityJson(context, obj.getString("folders"), request.getCommunityId());
                                        CommunityUserAddTopicWithMessageResponseModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserAddTopicWithMessageResponseModel.class);
                                        endpointListener.onAddTopicSucceeded(responseModel);
                                    } catch (JSONException e) {
                                        LogUtils.d(LOG_TAG, "Error parsing response");
                                    }
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Loads user records for the ids placed in the path. After the session check there is no
     * error-field branch: the reply is always parsed as a user list and delivered. When
     * isForMyself is true, the cache write is skipped.
     */
    public void getSpecificUsersInCommunity(final GetUsersInCommunityRequest request, final CommunityGetUsersListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_SPECIFIC_USERS_IN_COMMUNITY;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userIds\\}",String.valueOf(request.getUserIds()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getSpecificUsersInCommunity").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Users In Community has failed");
                if(endpointListener != null){
                    endpointListener.onGetUsersFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){

                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    // The APIResponse parse here feeds only the session check; its error field is
                    // never read.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                        if(!request.isForMyself()){
                            // Stores the raw reply as community user data keyed by community id,
                            // before the listener is called.
                            JsonDatabaseService.insertCommunityUserDataJson(context, request.getCommunityId(), json);
                        }
                        CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                        endpointListener.onGetUsersSucceeded(model);

                    }
                }
            }
        }));

    }

    /**
     * Pages through the community's members. offset and limit are boxed Integers, sent only when
     * set. flexFilter is checked only for null, so an empty string is still sent as an empty
     * parameter. Nothing is cached, and there is no error-field branch.
     */
    public void getAllJoinedUserIdsInCommunity(final GetUsersInCommunityRequest request, final CommunityGetUsersListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_ALL_JOINED_USERIDS_IN_COMMUNITY.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
            if(request.getOffset() != null) {
                urlBuilder.addParameterEncoded("offset", Integer.toString(request.getOffset()));
            }
            if(request.getLimit() != null) {
                urlBuilder.addParameterEncoded("limit", Integer.toString(request.getLimit()));
            }
            if(request.getFlexFilter() != null) {
                urlBuilder.addParameterEncoded("flexFilter", request.getFlexFilter());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getAllJoinedUserIdsInCommunity").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Inventory has failed");
                if(endpointListener != null){
                    endpointListener.onGetUsersFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        // Delivered as a plain user list, with no check of the APIResponse error
                        // field.
                        CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                        endpointListener.onGetUsersSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * Lists users in a topic. offset and limit are sent on every call, flexFilter only when
     * non-empty. The reply is parsed as CommunityTopicGetUsersModel, a different type from the
     * user lists the other user queries return, and server errors are not routed to
     * onUsersInTopicFailed.
     */
    public void getUsersInTopic(final GetUsersInTopicRequest request, final UsersInTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_USERS_IN_TOPIC.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
            urlBuilder.addParameterEncoded("offset",Integer.toString(request.getOffset()));
            urlBuilder.addParameterEncoded("limit",Integer.toString(request.getLimit()));

            if(!TextUtils.isEmpty(request.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter",request.getFlexFilter());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getUsersInTopic").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting users in topic has failed");
                if(endpointListener != null){
                    endpointListener.onUsersInTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        // Any reply that passes the status and session checks reaches the success
                        // method, error field or not.
                        CommunityTopicGetUsersModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityTopicGetUsersModel.class);
                        endpointListener.onUsersInTopicSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * Same query shape as getUsersInTopic, sent to the mentionable-users path. The reply is parsed
     * as a plain user list, and there is an error branch.
     */
    public void getMentionableUsersInTopic(final GetUsersInTopicRequest request, final MentionableUsersInTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_MENTIONABLE_USERS_IN_TOPIC.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
            urlBuilder.addParameterEncoded("offset",Integer.toString(request.getOffset()));
            urlBuilder.addParameterEncoded("limit",Integer.toString(request.getLimit()));

            if(!TextUtils.isEmpty(request.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter",request.getFlexFilter());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getMentionableUsersInTopic").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(endpointListener != null){
                    endpointListener.onMentionableUsersInTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                        // An error counts only when its message is non-empty. An error object with
                        // a blank message falls through, and the body is parsed as a user list.
                        if(apiResponse.getError() != null && !TextUtils.isEmpty(apiResponse.getError().getMessage())){
                            endpointListener.onMentionableUsersInTopicFailed(apiResponse.getError());
                        }else {

                            CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                            endpointListener.onMentionableUsersInTopicSucceeded(model);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Loads a page of messages for a topic, always asking for v=2. Paging uses either
     * beforeMessageId or sinceDate, never both.
     */
    public void getMessagesInTopic(final GetMessagesInTopicRequest request, final CommunityGetMessagesForTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_MESSAGES_IN_TOPIC;
        url = (url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())));
        url = (url.replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId())));

        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("v", 2);
            // beforeMessageId wins when it is positive, and sinceDate is used only otherwise.
            // Example: beforeMessageId 0 with sinceDate 5000 sends only sinceDate=5000;
            // beforeMessageId 88 sends only that, whatever sinceDate holds; both at 0 send
            // neither.
            if (request.getBeforeMessageId() > 0) {
                urlBuilder.addParameterEncoded("beforeMessageId", Integer.toString(request.getBeforeMessageId()));
            } else if (request.getSinceDate() > 0) {
                urlBuilder.addParameterEncoded("sinceDate", request.getSinceDate());
            }
            // markAsRead is a boxed Boolean, and null leaves it out of the query.
            if (request.isMarkAsRead() != null) {
                urlBuilder.addParameterEncoded("markAsRead", request.isMarkAsRead());
            }

        }catch (Exception e) {
            LogUtils.e(LOG_TAG,"Error building url: " + e.getMessage());
            return;
        }

        client.newCall(new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getMessagesInTopic")
                .build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Community Progress has failed");
                if(endpointListener != null){
                    endpointListener.onMessagesFailed(new APIError(context.getString(R.string.network_generic_error)));

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)) {
                        // As in getMentionableUsersInTopic, only an error with non-empty message
                        // text is treated as a failure.
                        if (apiResponse.getError() != null && !TextUtils.isEmpty(apiResponse.getError().getMessage())) {
                            endpointListener.onMessagesFailed(apiResponse.getError());
                        } else {
                            try {
                                // Caching is chosen per request and keyed by both community and
                                // topic id. The raw text is stored, not the parsed model.
                                if(request.isSaveMessagesToDB()) {
                                    JsonDatabaseService.insertCommunityMessageJson(context, json, request.getCommunityId(), request.getTopicId());
                                }
                                CommunityMessageListResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityMessageListResponseModel.class);
                                endpointListener.onMessagesRetrieved(model);
                            } catch (Exception e) {
                                // Any exception from the cache write or the parse is logged here,
                                // and the listener gets no callback.
                                LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());

                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Posts one message, with an optional attachment, as multipart form data.
     * lastKnownModificationDate, text and v=2 go out on every call, the date as its String.valueOf
     * text.
     */
    public void addMessageToTopic(final PostAddMessageToTopicRequest request, final CommunityAddMessageToTopicListener endpointListener, final CountingFileRequestBody.ProgressListener progressListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_MESSAGE_TO_TOPIC;
        url = (url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())));
        url = (url.replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId())));

        MultipartBody body;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("lastKnownModificationDate", String.valueOf(request.getLastKnownModificationDate()))
                    .addFormDataPart("text", request.getText())
                    .addFormDataPart("v","2");

             // getAttachment() is read without a null check, so the request must carry an
             // attachment object even for a text-only message. A null one throws inside this try,
             // is logged, and no call is made. A positive id adds attachmentId, which doesn't stop
             // a file part from also being added below.
             if(request.getAttachment().getId() > 0){
                builder.addFormDataPart("attachmentId",String.valueOf(request.getAttachment().getId()));
            }

            if (!TextUtils.isEmpty(request.getAttachment().getPath())) {

                // Same file-name rule as addTopicWithMessage: the text after the last slash, or
                // the whole path when there is no slash.
                String filename = request.getAttachment().getPath().substring(request.getAttachment().getPath().lastIndexOf("/") + 1);
                Uri imageUri = Uri.parse(request.getAttachment().getPath());
                // The upload reports progress to progressListener through CountingFileRequestBody,
                // using the attachment's own content type.
                CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context, new File(imageUri.getPath()), filename, request.getAttachment().getContentType(), progressListener);
                builder.addFormDataPart("attachment", filename, countingFileRequestBody);


            }

            if(!TextUtils.isEmpty(request.getAttachment().getVideoThumbnailPath())){
                String filename = request.getAttachment().getVideoThumbnailPath().substring(request.getAttachment().getVideoThumbnailPath().lastIndexOf("/") + 1);
                Uri mediaUri = Uri.parse(request.getAttachment().getVideoThumbnailPath());
                // The thumbnail part's MIME type is derived from its path by MediaUtils, and this
                // part reports no progress.
                builder.addFormDataPart("attachmentThumbnail", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(request.getAttachment().getVideoThumbnailPath())), new File(mediaUri.getPath())));

            }
            body = builder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG,"Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder()
                .url(url)
                .tag("addMessageToTopic")
                .post(body)
                .build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Adding message to topic has failed: " + e.getMessage());
                if(endpointListener != null) {
                    // A transport failure is logged with the IOException text, but the listener
                    // receives the localized generic error.
                    endpointListener.onMessagesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, endpointListener)) {
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json", response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        // Here any non-null error object counts, with no check of its message
                        // text, unlike getMessagesInTopic.
                        if (apiResponse.getError() != null) {
                            endpointListener.onMessagesFailed(apiResponse.getError());
                        } else {
                            try {
                                // Gson parse into the add-message response; its message list is
                                // then filled in before delivery.
                                CommunityMessageAddResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityMessageAddResponseModel.class);

                                //add author data to message model
                                for(CommunityMessageModel messageModel : model.getMessages()){
                                    // Each returned message's author is looked up in the local
                                    // store by community id and author id, then attached with
                                    // setData, so the listener gets author details without another
                                    // request. A null message list or a null author throws here;
                                    // the catch below logs it, and no callback fires.
                                    CommunityUserModel userModel = DatabaseService.getUserInCommunity(context,request.getCommunityId(),messageModel.getAuthor().getId());
                                    messageModel.getAuthor().setData(userModel);
                                }

                                endpointListener.onMessageAdded(model);
                            } catch (Exception e) {

                                LogUtils.e(LOG_TAG, "Unable to parse json: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Pages through a topic's attachments. offset and limit go through addParameter, while
     * sessionId goes through addParameterEncoded. After the session check the reply is always
     * parsed and delivered, with no error-field branch.
     */
    public void getTopicAttachments(GetCommunityTopicAttachmentsRequest request, final GetTopicAttchmentListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_TOPIC_ATTACHMENTS;
        url = url.replaceAll("\\{communityId\\}",String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId())
                    .addParameter("offset",request.getOffset())
                    .addParameter("limit",request.getLimit());

        }catch (Exception e){
            LogUtils.e(LOG_TAG,"Error building url: " + e.getMessage());
            return;
        }

        client.newCall(new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getTopicAttachments")
                .build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Community Topic Attachments has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)) {

                        // The error field of the reply is not consulted; the parsed attachment
                        // list goes straight to the listener.
                        CommunityTopicAttachmentListModel attachmentListModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityTopicAttachmentListModel.class);
                        endpointListener.onGetTopicAttchmentSucceeded(attachmentListModel);

                    }
                }
            }
        }));
    }


    /**
     * Leaves a topic. Unlike archive and unarchive, the topic id travels in the form body, not in
     * the path. On success the whole response replaces the cached community JSON and is also
     * parsed as the folder hash handed to the listener.
     */
    public void leaveTopic(final LeaveTopicRequest request, final LeaveTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_LEAVE_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userId\\}",String.valueOf(request.getUserId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("topicId", String.valueOf(request.getTopicId()));

            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("leaveTopic").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            // Transport failures carry the IOException message, which may be null.
                            endpointListener.onLeaveTopicFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                                if (apiResponse.getError() != null) {
                                    endpointListener.onLeaveTopicFailed(apiResponse.getError());
                                } else {
                                    // The whole reply text is cached, not only a folders field as
                                    // in addNewTopic.
                                    JsonDatabaseService.insertCommunityJson(context, json, request.getCommunityId());

                                    CommunityFoldersHashModel communityFoldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityFoldersHashModel.class);
                                    endpointListener.onLeaveTopicSucceeded(communityFoldersHashModel);

                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Reuses LeaveTopicRequest for its community, user and topic ids. All three go into the path,
     * and the body carries only sessionId.
     */
    public void archiveTopic(final LeaveTopicRequest request, final ArchiveTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ARCHIVE_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userId\\}",String.valueOf(request.getUserId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("archiveTopic").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onArchiveTopicFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                                if (apiResponse.getError() != null) {
                                    endpointListener.onArchiveTopicFailed(apiResponse.getError());
                                } else {
                                    // Same success steps as leaveTopic: the full text is cached
                                    // under the community id, then parsed into the folder hash for
                                    // the listener.
                                    JsonDatabaseService.insertCommunityJson(context, json, request.getCommunityId());
                                    CommunityFoldersHashModel communityFoldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityFoldersHashModel.class);
                                    endpointListener.onArchiveTopicSucceeded(communityFoldersHashModel);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Restores an archived topic. folderId is sent only when positive, so 0 leaves it out of the
     * body.
     */
    public void unArchiveTopic(final UnArchiveTopicRequest request, final UnArchiveTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_UNARCHIVE_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userId\\}",String.valueOf(request.getUserId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());
            if(request.getFolderId() > 0){
                feb.add("folderId", Integer.toString(request.getFolderId()));
            }
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("unArchiveTopic").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.d(LOG_TAG,"UnArchive request failed");
                        if(endpointListener != null){
                            endpointListener.onUnArchiveTopicFailed(new APIError(e.getMessage()));

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    endpointListener.onUnArchiveTopicFailed(apiResponse.getError());
                                } else {
                                    // The cache write and the folder-hash delivery match
                                    // archiveTopic.
                                    JsonDatabaseService.insertCommunityJson(context, json, request.getCommunityId());

                                    CommunityFoldersHashModel communityFoldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityFoldersHashModel.class);
                                    endpointListener.onUnArchiveTopicSucceeded(communityFoldersHashModel);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Updates topic fields with a form-encoded PUT. Title and description are sent only when
     * non-empty, so this call can't set either to empty text. usersCanInvite is sent only when not
     * null, and ownerUserId only when positive.
     */
    public void editTopic(final EditCommunityTopicRequest request, final EditTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PUT_EDIT_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());
            if(!TextUtils.isEmpty(request.getTitle())) {
                feb.add("title", request.getTitle());
            }
            if(!TextUtils.isEmpty(request.getDescription())){
                feb.add("description", request.getDescription());
            }
            if(request.getUsersCanInvite() != null) {
                // String.valueOf on the boxed value gives "true" or "false"; the null check above
                // keeps the field out otherwise.
                feb.add("usersCanInvite", String.valueOf(request.getUsersCanInvite()));
            }
            if(request.getOwnerUserId() > 0){
                feb.add("ownerUserId", String.valueOf(request.getOwnerUserId()));
            }
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("editTopic").
                put(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.e(LOG_TAG,"Edit Community Topic has failed");
                        if(endpointListener != null){
                            endpointListener.onEditTopicFailed(new APIError(e.getMessage()));
                        }else{
                            LogUtils.d(LOG_TAG,"listener is null, response will not be delivered");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                                if (apiResponse.getError() != null) {
                                    endpointListener.onEditTopicFailed(apiResponse.getError());
                                } else {
                                    // The reply text updates the stored topic through
                                    // DatabaseService, keyed by community id, and the listener
                                    // then receives null instead of a parsed model.
                                    DatabaseService.updateModifiedCommunityTopic(context, request.getCommunityId(), json);
                                    endpointListener.onEditTopicSucceeded(null);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Changes per-user settings for one topic with a PUT to a user-scoped path. notificationMode
     * is sent as its enum constant's name() when not null; folderId only when positive.
     */
    public void editTopicSettings(final EditCommunityTopicSettingsRequest request, final EditTopicSettingsListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + PUT_EDIT_TOPIC_SETTINGS;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userId\\}",String.valueOf(request.getUserId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            if(request.getNotificationMode() != null) {
                feb.add("notificationMode", request.getNotificationMode().name());
            }
            if(request.getFolderId() > 0){
                feb.add("folderId", String.valueOf(request.getFolderId()));
            }
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("editTopicSettings").
                put(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.e(LOG_TAG,"Edit Community Topic Settings has failed");
                        if(endpointListener != null){
                            endpointListener.onEditTopicSettingsFailed(new APIError(e.getMessage()));
                        }else{
                            LogUtils.d(LOG_TAG,"listener is null, response will not be delivered");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {

                                if (apiResponse.getError() != null) {
                                    endpointListener.onEditTopicSettingsFailed(apiResponse.getError());
                                } else {
                                    // Same success steps as editTopic: a local topic update from
                                    // the reply text, then a null model passed to the listener.
                                    DatabaseService.updateModifiedCommunityTopic(context, request.getCommunityId(), json);
                                    endpointListener.onEditTopicSettingsSucceeded(null);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Invites users by an id string, by a segment id, or everyone. Each selector is sent only when
     * set, and any combination can go together. inviteEveryone is sent only as true and never as
     * false.
     */
    public void inviteUsersToTopic(final PostInviteUsersToTopicRequest request, final EmptyReturnListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_INVITE_USERS_TO_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            if(!TextUtils.isEmpty(request.getUserIds())) {
                feb.add("userIds", request.getUserIds());
            }
            if(request.getUserSegmentId() > 0){
                feb.add("userSegmentId", Integer.toString(request.getUserSegmentId()));
            }
            if(request.isInviteEveryone()) {
                feb.add("inviteEveryone", Boolean.toString(request.isInviteEveryone()));
            }

            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("inviteUsersToTopic").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onFailure(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    endpointListener.onFailure(apiResponse.getError());
                                } else {
                                    // No model is parsed; an absent error field alone counts as
                                    // success.
                                    endpointListener.onSuccess();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * All four query parameters are added without checks, including flexFilter. After the session
     * check, a non-null error goes to the failure method and anything else is parsed as a user
     * list.
     */
    public void getInvitableUsersInTopic(final GetInvitableUsersInTopicRequest request, final GetInvitableUsersInTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_INVITABLE_USERS_IN_TOPIC.
                replaceAll("\\{communityId\\}",String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId())
                    .addParameterEncoded("offset", request.getOffset())
                    .addParameterEncoded("limit", request.getLimit())
                    .addParameterEncoded("flexFilter", request.getFlexFilter());

        }catch (Exception e){
            LogUtils.e(LOG_TAG,"Error building url: " + e.getMessage());
            return;
        }

        client.newCall(new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getInvitableUsersInTopic")
                .build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Invitable Users in Topic has failed");
                if(endpointListener != null){
                    endpointListener.onInvitableUsersInTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)) {
                        if (apiResponse.getError() != null) {
                            endpointListener.onInvitableUsersInTopicFailed(apiResponse.getError());
                        } else {
                            // Parsed into the same user-list model that the mentionable and
                            // filtered user queries use.
                            CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                            endpointListener.onInvitableUsersInTopicSucceeded(model);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Loads the messages around one message id, with the same v=2 that getMessagesInTopic uses.
     * The result has the same model type but is not cached, and any non-null error counts as
     * failure.
     */
    public void getSurroundingMessages(final GetCommunitySurroundingMessagesRequest request, final SurroundingMessagesListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURROUNDING_MESSAGES.
                replaceAll("\\{communityId\\}",String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId())).
                replaceAll("\\{messageId\\}",String.valueOf(request.getMessageId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId())
                    .addParameterEncoded("v",2);
        }catch (Exception e){
            LogUtils.e(LOG_TAG,"Error building url: " + e.getMessage());
            return;
        }

        client.newCall(new Request.Builder()
                .url(urlBuilder.getUrl())
                .tag("getSurroundingMessages")
                .build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting Surrounding Messages has failed");
                if(endpointListener != null){
                    endpointListener.onSurroundingMessagesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                        if (apiResponse.getError() != null) {
                            endpointListener.onSurroundingMessagesFailed(apiResponse.getError());
                        }else{
                            // Delivered without touching the local store, so these messages don't
                            // replace the cached topic page.
                            CommunityMessageListResponseModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,CommunityMessageListResponseModel.class);
                            endpointListener.onSurroundingMessagesSucceeded(model);

                        }
                    }
                }
            }
        }));
    }

    /**
     * Creates a user folder from a title. The response handling mirrors addNewTopic: the folders
     * field is cached, a JSON failure only skips the cache, and the folder id and folder data then
     * go to the listener.
     */
    public void addNewFolder(PostAddFolderRequest request, final CommunityAddFolderListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_FOLDER;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{userId\\}",String.valueOf(request.getUserId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("title",request.getTitle());

            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("addNewFolder").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onAddFolderFailed(new APIError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                                if (apiResponse.getError() != null) {
                                    endpointListener.onAddFolderFailed(apiResponse.getError());
                                } else {
                                    //update folder

                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        JsonDatabaseService.insertCommunityJson(context, obj.getString("folders"), request.getCommunityId());

                                    } catch (JSONException e) {
                                        LogUtils.d(LOG_TAG, "Error parsing response");
                                    }

                                    // Gson parse into the folder-add response; its folder id and
                                    // the data part of its folders object are what the listener
                                    // sees.
                                    UserFolderAddResponseModel foldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserFolderAddResponseModel.class);
                                    endpointListener.onAddFolderSucceeded(foldersHashModel.getFolderId(),foldersHashModel.getFolders().getData());
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Removes users from the topic's posting-users list by segment, by user id string, or all at
     * once. Each field is sent only when positive, non-empty or true respectively, so a request
     * with none of them set sends only sessionId.
     */
    public void removePostingUsersForTopic(PostingUsersInTopicRequest request, final PostingUsersListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_REMOVE_POSTING_USERS_IN_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());
            if(request.getSegmentId() > 0) {
                feb.add("segmentId", String.valueOf(request.getSegmentId()));
            }
            if(!TextUtils.isEmpty(request.getUserIds())) {
                feb.add("userIds", request.getUserIds());
            }
            if(request.isAll()){
                feb.add("all",Boolean.toString(request.isAll()));
            }
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("removePostingUsers").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onPostingUsersFailed(new APIError(e.getMessage()));
                        }else{
                            LogUtils.d(LOG_TAG,"listener is null, response will not be delivered");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                                if(apiResponse.getError() != null){
                                    endpointListener.onPostingUsersFailed(apiResponse.getError());
                                }else{
                                    // The reply text updates the stored topic through
                                    // updateModifiedCommunityTopic, and the listener receives null
                                    // rather than a folder hash.
                                    DatabaseService.updateModifiedCommunityTopic(context,request.getCommunityId(), json);
                                    endpointListener.onPostingUsersSucceeded(null);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Mirror of removePostingUsersForTopic on the add path. The body fields, their send conditions
     * and the success handling match exactly; only the path and the request tag differ.
     */
    public void addPostingUsersForTopic(PostingUsersInTopicRequest request, final PostingUsersListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + POST_ADD_POSTING_USERS_IN_TOPIC;
        url = url.replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        url = url.replaceAll("\\{topicId\\}",String.valueOf(request.getTopicId()));

        FormBody body;
        try {
            FormBody.Builder feb = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());
            if(request.getSegmentId() > 0) {
                feb.add("segmentId", String.valueOf(request.getSegmentId()));
            }
            if(!TextUtils.isEmpty(request.getUserIds())) {
                feb.add("userIds", request.getUserIds());
            }
            if(request.isAll()){
                feb.add("all", Boolean.toString(request.isAll()));
            }
            body = feb.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().
                url(url).
                tag("addPostingUsers").
                post(body).
                build()).
                enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(endpointListener != null){
                            endpointListener.onPostingUsersFailed(new APIError(e.getMessage()));
                        }else{
                            LogUtils.d(LOG_TAG,"listener is null, response will not be delivered");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                            Message msg = new Message();
                            msg.setData(new BundleBuilder()
                                    .withString("json",response.body().string())
                                    .getBundle());
                            String json = msg.getData().getString("json");
                            APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                            if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                                if(apiResponse.getError() != null){
                                    endpointListener.onPostingUsersFailed(apiResponse.getError());
                                }else{
                                    DatabaseService.updateModifiedCommunityTopic(context,request.getCommunityId(), json);
                                    endpointListener.onPostingUsersSucceeded(null);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Same query shape as getUsersInTopic, sent to the whitelist path. The reply is parsed as a
     * user list with no error-field check.
     */
    public void getWhitelistUsersInTopic(final GetUsersInTopicRequest request, final FilteredUsersInTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_WHITELIST_USERS_IN_TOPIC.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
            urlBuilder.addParameterEncoded("offset",Integer.toString(request.getOffset()));
            urlBuilder.addParameterEncoded("limit",Integer.toString(request.getLimit()));

            if(!TextUtils.isEmpty(request.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter",request.getFlexFilter());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getWhitelistUsersInTopic").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(endpointListener != null){
                    endpointListener.onFilteredUsersInTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                        endpointListener.onFilteredUsersInTopicSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * Differs from getWhitelistUsersInTopic only in its path and request tag, and both report
     * through FilteredUsersInTopicListener.
     */
    public void getBlacklistUsersInTopic(final GetUsersInTopicRequest request, final FilteredUsersInTopicListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_BLACKLIST_USERS_IN_TOPIC.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId())).
                replaceAll("\\{topicId\\}", String.valueOf(request.getTopicId()));
        final UrlBuilder urlBuilder;

        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());
            urlBuilder.addParameterEncoded("offset",Integer.toString(request.getOffset()));
            urlBuilder.addParameterEncoded("limit",Integer.toString(request.getLimit()));

            if(!TextUtils.isEmpty(request.getFlexFilter())){
                urlBuilder.addParameterEncoded("flexFilter",request.getFlexFilter());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getBlacklistUsersInTopic").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(endpointListener != null){
                    endpointListener.onFilteredUsersInTopicFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);

                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        CommunityUserListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityUserListModel.class);
                        endpointListener.onFilteredUsersInTopicSucceeded(model);
                    }
                }
            }
        }));
    }

    /**
     * Reuses GetUserTopicsRequest but reads only its community id and session id; the user id
     * doesn't appear in this path. Nothing is cached.
     */
    public void getPreviewMessages(final GetUserTopicsRequest request, final GetPreviewMessagesListener endpointListener){
        String url = KnowledgeApp.getInstance().getApiEndpoint() + GET_COMMUNITY_PREVIEW_MESSAGES.
                replaceAll("\\{communityId\\}", String.valueOf(request.getCommunityId()));
        final UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(url)
                    .addParameterEncoded("sessionId",request.getSessionId());

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(urlBuilder.getUrl()).tag("getPreviewMessages").build()).enqueue(new OkHttpService.SimpleCallback(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG,"Getting preview-messages has failed");
                if(endpointListener != null){
                    endpointListener.onGetPreviewMessagesFailed(new APIError(context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!NetworkServiceUtils.evaluateResponse(response,endpointListener)){
                    Message msg = new Message();
                    msg.setData(new BundleBuilder()
                            .withString("json",response.body().string())
                            .getBundle());
                    String json = msg.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json,APIResponse.class);
                    if(!NetworkServiceUtils.evaluateStandaloneInvalidSession(context,apiResponse)){
                        // A non-null error goes to the failure method; otherwise the whole reply
                        // is parsed as CommunityPreviewMessagesModel.
                        if(apiResponse.getError() != null){
                            endpointListener.onGetPreviewMessagesFailed(apiResponse.getError());
                        }else{
                            CommunityPreviewMessagesModel previewMessages = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityPreviewMessagesModel.class);
                            endpointListener.onGetPreviewMessages(previewMessages);
                        }
                    }

                }
            }
        }));
    }
}
