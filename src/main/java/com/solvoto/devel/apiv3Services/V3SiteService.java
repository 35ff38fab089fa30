/*
 * Wraps the site-level REST endpoints as asynchronous OkHttp calls on one shared instance: site
 * summary, features and registration info, feedback and registration requests, user profile
 * fields, alerts, books for sale, and assessment and survey start, answer and reset. Each public
 * method fills the {placeholders} of a path template with ids, adds the session id and options as
 * query parameters or as a form, multipart or JSON body, and enqueues the call on the inherited
 * client. Each reply first goes to NetworkServiceUtils.evaluateResponse, is then parsed as
 * APIResponse for evaluateStandaloneInvalidSession, and only then is parsed into the endpoint's
 * model for the caller's listener. Some methods also write the result to local storage before
 * notifying the listener. The listener interfaces at the end declare those callbacks, and all of
 * them extend BaseEndpointListener so evaluateResponse can accept them.
 */
package com.solvoto.devel.apiv3Services;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvoto.devel.R;
import com.solvoto.devel.communication.assessment.AssessmentAnswerRequest;
import com.solvoto.devel.communication.assessment.AssessmentResetRequest;
import com.solvoto.devel.communication.assessment.AssessmentStartRequest;
import com.solvoto.devel.communication.book.SurveyResultsRequest;
import com.solvoto.devel.communication.site.GetBooksForSaleRequest;
import com.solvoto.devel.communication.site.GetSiteUserAlertsRequest;
import com.solvoto.devel.communication.site.GetSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.PostRegistrationRequestRequest;
import com.solvoto.devel.communication.site.PostSiteUserAlertsMarkAllReadRequest;
import com.solvoto.devel.communication.site.PostSiteUserAlertsMarkAsReadRequest;
import com.solvoto.devel.communication.site.PutSiteUserProfileFieldsRequest;
import com.solvoto.devel.communication.site.SendFeedbackEmailRequest;
import com.solvoto.devel.communication.site.SurveyAnswerRequest;
import com.solvoto.devel.helper.BundleBuilder;
import com.solvoto.devel.helper.UrlBuilder;
import com.solvoto.devel.model.alert.AlertListModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentProgressResponseHashModel;
import com.solvoto.devel.model.assessment.AssessmentResponseModel;
import com.solvoto.devel.model.book.BookContentSummaryListModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.error.APIResponse;
import com.solvoto.devel.model.site.RegistrationConfigModel;
import com.solvoto.devel.model.site.SiteFeatureListModel;
import com.solvoto.devel.model.site.SiteSummaryModel;
import com.solvoto.devel.model.site.UserSiteProfileFieldListModel;
import com.solvoto.devel.model.survey.AddSurveyUserAnswerResponseModel;
import com.solvoto.devel.model.survey.SurveyAnswerTypeEnum;
import com.solvoto.devel.model.survey.SurveyProgressHashModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.network.BaseEndpointListener;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.network.NetworkServiceUtils;
import com.solvoto.devel.service.AssessmentDatabaseService;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class V3SiteService extends BaseOkHttpService {
    /**
     * Tag for LogUtils calls in this class; getName() yields the fully qualified class name, so
     * each log line carries the package as well.
     */
    private static final String LOG_TAG = V3SiteService.class.getName();

    /**
     * Protected so callers normally go through getInstance; the context is handed to
     * BaseOkHttpService, and the inherited context field used below for string resources and
     * storage calls is read from there.
     */
    protected V3SiteService(Context context) {
        super(context);
    }

    /**
     * The one shared service object; stays null until the first getInstance call creates it.
     */
    private static V3SiteService instance = null;

    /**
     * Creates the service on the first call and returns that same object on every later call. Only
     * the Context passed on the first call is kept; a Context given on any later call is ignored,
     * so the first caller decides which context the service uses for resources and local storage.
     */
    public static V3SiteService getInstance(Context context) {
        if (instance == null) {
            instance = new V3SiteService(context);
        }

        return instance;
    }

    /**
     * Path templates appended to the API endpoint from KnowledgeApp. Each {name} placeholder is
     * swapped for a request value by replaceAll before the request is built; GET_SITE_SUMMARY has
     * no placeholder because its site id travels in the query string instead.
     */
    private static final String GET_SITE_SUMMARY = "/api/sites/summary";
    private static final String GET_SITE_INTRODUCTORY_INFO = "/api/sites/{siteId}/registration/introductory-info";
    private static final String SEND_FEEDBACK_EMAIL = "/api/sites/{siteId}/users/send-feedback-email";
    private static final String SEND_REGISTRATION_REQUEST = "/api/sites/{siteId}/registration-requests/add";
    private static final String GET_SITE_FEATURES = "/api/sites/{siteId}/features";
    private static final String GET_SITE_USER_PROFILE_FIELDS = "/api/sites/{siteId}/users/{userId}/profile-fields";
    /**
     * Same path as GET_SITE_USER_PROFILE_FIELDS; the two requests differ only in HTTP method, GET
     * versus PUT, and in how the session id is attached.
     */
    private static final String PUT_SITE_USER_PROFILE_FIELDS = "/api/sites/{siteId}/users/{userId}/profile-fields";
    private static final String GET_BOOKS_FOR_SALE = "/api/sites/{siteId}/books/for-sale";
    private static final String GET_SITE_USER_ALERTS = "/api/sites/{siteId}/users/{userId}/alerts";
    private static final String POST_SITE_USER_ALERTS_MARK_AS_READ = "/api/sites/{siteId}/users/{userId}/alerts/{alertId}/mark-as-read";
    private static final String POST_SITE_USER_ALERTS_MARK_ALL_READ = "/api/sites/{siteId}/users/{userId}/alerts/mark-all-read";
    /**
     * The assessment and survey paths nest the book under the user, so four ids fill each
     * template; every method below that uses one of them replaces all four placeholders before
     * building the request.
     */
    private static final String ASSESSMENT_RESET = "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/reset";
    private static final String START_ASSESSMENT = "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/start";
    private static final String GET_SURVEY_PROGRESS = "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/progress";
    private static final String ANSWER_ASSESSMENT_QUESTION = "/api/sites/{siteId}/users/{userId}/books/{bookId}/assessments/{assessmentId}/answer";
    private static final String ANSWER_SURVEY_QUESTION = "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/answer";
    private static final String SURVEY_RESET = "/api/sites/{siteId}/users/{userId}/books/{bookId}/surveys/{surveyId}/reset";

    /**
     * Fetches the books for sale on a site, asking for version 2 of the response with v=2. On a
     * usable reply the raw JSON is stored through JsonDatabaseService under the site id and then
     * parsed into a BookContentSummaryListModel for the listener. A network failure is only
     * logged, because BooksForSaleListener declares no failure callback.
     */
    public void getBooksForSale(GetBooksForSaleRequest request, BooksForSaleListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_BOOKS_FOR_SALE;
        // The braces are escaped because replaceAll takes a regular expression, in which { opens a
        // repetition count. With siteId 12 the path part becomes /api/sites/12/books/for-sale.
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));

        UrlBuilder httpUrlBuilder;
        // If building the URL throws, the error is logged and the method returns before any
        // request is made, so the listener hears nothing in that case.
        try {
            httpUrlBuilder = new UrlBuilder(httpUrl)
                    .addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("v", "2");

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getBooksForSale";
        // The tag labels the queued call with this method's name, so the request can be picked out
        // later by its OkHttp tag.
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();
        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting Books For Sale has failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // evaluateResponse gets the first look at the raw response together with the
                // listener; the body is read and parsed here only when it returns false.
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    // The body is read once with string(), which consumes the response stream, so
                    // the text is kept in a Bundle on a Message and read back as json for both
                    // parses below.
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    // The same JSON is parsed twice: first as the generic APIResponse so
                    // evaluateStandaloneInvalidSession can check for an invalid session, and then
                    // as the endpoint's own model.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        // The raw JSON is stored before it is parsed into the model, so the stored
                        // copy is kept even when the model parse on the next line throws.
                        JsonDatabaseService.insertBooksForSaleJson(context, json, request.getSiteId());
                        BookContentSummaryListModel model = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, BookContentSummaryListModel.class);
                        listener.onBooksForSaleSuccess(model);
                    }
                }
            }
        }));
    }

    /**
     * Loads a user's progress through one survey in a book. The stored progress hash is sent as
     * surveyUserProgressHash only when it is non-empty; with a null or empty hash the query
     * carries just the session id. Network failures and server errors both reach
     * onSurveyProgressFailed, while a reply that cannot be parsed into the model is only logged.
     */
    public void getSurveyProgress(SurveyResultsRequest surveyResultsRequest, SurveyProgressListener listener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SURVEY_PROGRESS;

        // Each replaceAll returns a new string, so the chain works on the result of the previous
        // replacement. For site 3, user 7, book 21 and survey 5 the path becomes
        // /api/sites/3/users/7/books/21/surveys/5/progress.
        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(surveyResultsRequest.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(surveyResultsRequest.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(surveyResultsRequest.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(surveyResultsRequest.getSurveyId()));

        UrlBuilder urlBuilder;
        try {
            urlBuilder = new UrlBuilder(targetUrl).addParameterEncoded("sessionId", surveyResultsRequest.getSessionId());
            // TextUtils.isEmpty is true for both null and "", so either value leaves the hash
            // parameter out.
            if (!TextUtils.isEmpty(surveyResultsRequest.getHash())) {
                urlBuilder.addParameterEncoded("surveyUserProgressHash", surveyResultsRequest.getHash());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSurveyProgress";
        Request okHttpRequest = new Request.Builder().url(urlBuilder.getUrl()).tag(tag).build();
        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting Survey Progress has failed");
                // A network failure reaches the listener with a generic localized message from
                // resources rather than the IOException text.
                if (listener != null) {
                    listener.onSurveyProgressFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {

                        // A non-null error in the parsed APIResponse means the server answered
                        // with an error body; it is passed to the failure callback and no progress
                        // model is parsed.
                        if (apiResponse.getError() != null) {
                            listener.onSurveyProgressFailed(apiResponse.getError());
                        } else {
                            try {
                                // The progress model sits inside the hash wrapper; only getData()
                                // is passed on to onSurveyProgress.
                                SurveyProgressHashModel surveyProgressHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SurveyProgressHashModel.class);
                                listener.onSurveyProgress(surveyProgressHashModel.getData());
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
     * Posts a reset for one assessment, sending only the session id as a form field. The returned
     * AssessmentResponseModel is saved through AssessmentDatabaseService under the book id before
     * onAssessmentReset is called, so local storage already holds the same model the listener
     * receives. Network failures and server errors both go to onAssessmentResetFailed.
     */
    public void resetAssessment(AssessmentResetRequest request, AssessmentResetListener listener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + ASSESSMENT_RESET;

        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{assessmentId\\}", String.valueOf(request.getAssessmentId()));

        RequestBody body;
        try {
            // OkHttp's FormBody sends these fields as application/x-www-form-urlencoded in the
            // POST body, not in the URL.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            body = formBuilder.build();
        } catch (Exception e) {
            // A failure while building the form is logged and the method returns without
            // enqueueing anything or calling the listener.
            LogUtils.e(LOG_TAG, "Error building body: " + e.getMessage());
            return;
        }

        final String tag = "resetAssessment";
        Request okHttpRequest = new Request.Builder()
                .url(targetUrl)
                .tag(tag)
                .post(body)
                .build();

        // The failure callback checks the listener for null, so a caller may pass none and the
        // call still runs.
        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onAssessmentResetFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onAssessmentResetFailed(apiResponse.getError());
                        } else {
                            try {
                                AssessmentResponseModel assessmentResponseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AssessmentResponseModel.class);
                                // Storing comes before the callback, so code the listener triggers
                                // that reads the assessment from the database sees the reset
                                // state.
                                AssessmentDatabaseService.updateAssessmentResponseModel(V3SiteService.this.context, request.getBookId(), assessmentResponseModel);
                                listener.onAssessmentReset(assessmentResponseModel);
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
     * Starts an assessment and, like resetAssessment, stores the returned model under the book id
     * before calling onAssessmentStarted. The form always has sessionId and adds configHash only
     * when the request's hash is non-empty. Network failures and server errors both go to
     * onAssessmentError.
     */
    public void startAssessment(AssessmentStartRequest request, AssessentStartListener listener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + START_ASSESSMENT;

        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{assessmentId\\}", String.valueOf(request.getAssessmentId()));

        RequestBody body;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            // With a null or empty hash the body holds just sessionId; with a hash it holds both
            // fields.
            if (!TextUtils.isEmpty(request.getConfigHash())) {
                formBuilder.add("configHash", request.getConfigHash());
            }

            body = formBuilder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building body: " + e.getMessage());
            return;
        }

        final String tag = "startAssessment";
        Request okHttpRequest = new Request.Builder()
                .url(targetUrl)
                .tag(tag)
                .post(body)
                .build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onAssessmentError(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onAssessmentError(apiResponse.getError());
                        } else {
                            try {
                                AssessmentResponseModel assessmentResponseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AssessmentResponseModel.class);
                                // The model is written to the database first, so the stored
                                // assessment already matches what onAssessmentStarted receives.
                                AssessmentDatabaseService.updateAssessmentResponseModel(V3SiteService.this.context, request.getBookId(), assessmentResponseModel);
                                listener.onAssessmentStarted(assessmentResponseModel);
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
     * Sends one answer to an assessment question as a multipart form and hands back the updated
     * progress. Exactly one kind of answer is sent, chosen in this order: answerId when above 0,
     * else answerText when non-empty, else answerVideoAttachmentId when above 0, else the video
     * file at getAttachmentVideoPath() is uploaded. progressListener is used only in that last
     * case, where CountingFileRequestBody reports upload progress.
     */
    public void answerAssessmentQuestion(AssessmentAnswerRequest request, AssessmentAnswerQuestionListener listener, CountingFileRequestBody.ProgressListener progressListener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + ANSWER_ASSESSMENT_QUESTION;
        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{assessmentId\\}", String.valueOf(request.getAssessmentId()));

        RequestBody body;
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionId", request.getSessionId())
                    .addFormDataPart("questionId", String.valueOf(request.getQuestionId()));

            // Example: answerId 4 sends answerId=4 and ignores any text or video; answerId 0,
            // empty text and answerVideoAttachmentId 0 fall through to uploading the file.
            if (request.getAnswerId() > 0) {
                builder.addFormDataPart("answerId", String.valueOf(request.getAnswerId()));
            } else {
                if (!TextUtils.isEmpty(request.getAnswerText())) {
                    builder.addFormDataPart("answerText", request.getAnswerText());
                } else {
                    if (request.getAnswerVideoAttachmentId() > 0) {
                        builder.addFormDataPart("answerVideoAttachmentId", String.valueOf(request.getAnswerVideoAttachmentId()));
                    } else {
                        // The file name is the text after the last slash:
                        // /storage/clips/answer.mp4 gives answer.mp4, and a path with no slash is
                        // used whole because lastIndexOf returns -1 and -1 + 1 is 0. If the path
                        // is null these calls throw, the catch below logs it and no request is
                        // sent.
                        String filename = request.getAttachmentVideoPath().substring(request.getAttachmentVideoPath().lastIndexOf("/") + 1);
                        Uri imageUri = Uri.parse(request.getAttachmentVideoPath());

                        // The MIME type comes from MediaUtils using the full path, and the part is
                        // named answerVideo with the derived file name.
                        CountingFileRequestBody countingFileRequestBody = new CountingFileRequestBody(context, new File(imageUri.getPath()), filename, MediaUtils.getMimeType(request.getAttachmentVideoPath()), progressListener);
                        builder.addFormDataPart("answerVideo", filename, countingFileRequestBody);
                    }
                }
            }
            body = builder.build();

        } catch (Exception e) {
            // This catch covers every branch above, so any exception while building the body stops
            // the method before the request is enqueued and no callback runs.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "answerAssessmentQuestion";
        Request postRequest = new Request.Builder()
                .url(targetUrl)
                .tag(tag)
                .post(body)
                .build();

        // Network failures reach onAssessmentQuestionFailed with the generic resource message;
        // server errors reach it with the server's own APIError.
        client.newCall(postRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onAssessmentQuestionFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onAssessmentQuestionFailed(apiResponse.getError());
                        } else {
                            try {
                                // The whole hash model is stored under the book id, while the
                                // listener gets only its getData() progress.
                                AssessmentProgressResponseHashModel assessmentProgressResponseHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AssessmentProgressResponseHashModel.class);
                                AssessmentDatabaseService.updateAssessmentProgressModel(V3SiteService.this.context, request.getBookId(), assessmentProgressResponseHashModel);
                                listener.onAssessmentQuestionAnswered(assessmentProgressResponseHashModel.getData());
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
     * Posts one survey answer as a multipart form whose fields depend on request.getType(). Each
     * form has sessionId and questionId; MULTIPLE_CHOICE and COMBO add answerChoiceId,
     * NUMBER_RATING adds value, TEXT adds text, VIDEO, IMAGE and FILE attach the file at
     * getAnswerAttachment() as answerAttachment, and any other type sends only the two common
     * fields. The listener gets the progress nested in the response rather than the response
     * itself.
     */
    public void answerSurveyQuestion(SurveyAnswerRequest request, SurveyAnswerQuestionListener listener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + ANSWER_SURVEY_QUESTION;
        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(request.getSurveyId()));

        final String tag = "answerSurveyQuestion";
        RequestBody body;
        try {
            // Example: a NUMBER_RATING answer for question 9 with value 4 takes the second branch
            // and sends sessionId, questionId=9 and value=4, with no answerChoiceId or text; a
            // COMBO answer takes this first branch just like MULTIPLE_CHOICE.
            if (SurveyAnswerTypeEnum.MULTIPLE_CHOICE == request.getType() || SurveyAnswerTypeEnum.COMBO == request.getType()) {
                body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sessionId", request.getSessionId())
                        .addFormDataPart("questionId", Integer.toString(request.getQuestionId()))
                        .addFormDataPart("answerChoiceId", Integer.toString(request.getAnswerChoiceId()))
                        .build();

            } else if (SurveyAnswerTypeEnum.NUMBER_RATING == request.getType()) {
                body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sessionId", request.getSessionId())
                        .addFormDataPart("questionId", Integer.toString(request.getQuestionId()))
                        .addFormDataPart("value", Integer.toString(request.getValue()))
                        .build();
            } else if (SurveyAnswerTypeEnum.TEXT == request.getType()) {

                body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sessionId", request.getSessionId())
                        .addFormDataPart("questionId", Integer.toString(request.getQuestionId()))
                        .addFormDataPart("text", request.getText())
                        .build();
            } else if (SurveyAnswerTypeEnum.VIDEO == request.getType() || SurveyAnswerTypeEnum.IMAGE == request.getType() || SurveyAnswerTypeEnum.FILE == request.getType()) {

                // The three file types share one branch: the part is always named answerAttachment
                // whatever kind of file it is.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sessionId", request.getSessionId())
                        .addFormDataPart("questionId", Integer.toString(request.getQuestionId()));

                // File name and path are derived as in answerAssessmentQuestion, but here the MIME
                // type is looked up from the file name alone and the file goes up as a single
                // plain part with no progress reporting.
                String filename = request.getAnswerAttachment().substring(request.getAnswerAttachment().lastIndexOf("/") + 1);
                Uri imageUri = Uri.parse(request.getAnswerAttachment());

                builder.addFormDataPart("answerAttachment", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(filename)), new File(imageUri.getPath())));
                body = builder.build();
            } else {
                // Types not matched above still post an answer request, carrying only sessionId
                // and questionId.
                body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("sessionId", request.getSessionId())
                        .addFormDataPart("questionId", Integer.toString(request.getQuestionId()))
                        .build();
            }
        } catch (Exception e) {
            // Any exception while building the body, such as a missing attachment path, is logged
            // and the method returns without sending or calling the listener.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }


        Request postRequest = new Request.Builder()
                .url(targetUrl)
                .tag(tag)
                .post(body)
                .build();

        // The failure path logs the IOException message and then gives the listener the generic
        // resource message.
        client.newCall(postRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Answer Survey Question has failed: " + e.getMessage());
                if (listener != null) {
                    listener.onSurveyQuestionFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onSurveyQuestionFailed(apiResponse.getError());
                        } else {
                            try {
                                AddSurveyUserAnswerResponseModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AddSurveyUserAnswerResponseModel.class);
                                // The answer response wraps the progress two levels deep:
                                // getProgress() returns a wrapper and its getData() is the
                                // SurveyProgressModel passed to onSurveyQuestionAnswered.
                                listener.onSurveyQuestionAnswered(responseModel.getProgress().getData());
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
     * Resets a user's survey in a book. It reuses SurveyResultsRequest, the request type of
     * getSurveyProgress, but sends only the session id in a POST form, so any hash on the request
     * is not used. The reply is parsed like a progress reply and its data goes to onSurveyReset;
     * unlike resetAssessment, nothing is written to local storage.
     */
    public void resetSurvey(SurveyResultsRequest request, SurveyResetListener listener) {
        String targetUrl = KnowledgeApp.getInstance().getApiEndpoint() + SURVEY_RESET;

        targetUrl = targetUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{bookId\\}", String.valueOf(request.getBookId()))
                .replaceAll("\\{surveyId\\}", String.valueOf(request.getSurveyId()));

        RequestBody body;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId());

            body = formBuilder.build();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building body: " + e.getMessage());
            return;
        }

        // The tag is given inline here rather than through a local variable; it works the same way
        // as the other methods' tags.
        Request okHttpRequest = new Request.Builder()
                .url(targetUrl)
                .tag("resetSurvey")
                .post(body)
                .build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Retaking the survey has failed");
                if (listener != null) {
                    listener.onSurveyResetFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        // A server error goes to onSurveyResetFailed with the server's APIError;
                        // only an error-free reply is parsed for progress.
                        if (apiResponse.getError() != null) {
                            listener.onSurveyResetFailed(apiResponse.getError());
                        } else {
                            try {
                                SurveyProgressHashModel surveyProgressHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SurveyProgressHashModel.class);
                                listener.onSurveyReset(surveyProgressHashModel.getData());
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
     * Requests the summary of the app's configured site, taking the site id from KnowledgeApp
     * rather than from a request object and always asking for registrationRequestDetails=true. No
     * session id is sent. A network failure passes the IOException message itself to onFailure,
     * not the generic resource string most other methods use; once the session check passes, the
     * reply is parsed into SiteSummaryModel and handed to onGetSiteSummary.
     */
    public void getSiteSummary(GetSiteSummaryListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SITE_SUMMARY;
        UrlBuilder httpUrlBuilder;
        try {
            // The site id goes into the query string, which is why GET_SITE_SUMMARY has no
            // {siteId} placeholder to replace.
            httpUrlBuilder = new UrlBuilder(httpUrl).addParameterEncoded("siteId", KnowledgeApp.getInstance().getSiteId())
                    .addParameterEncoded("registrationRequestDetails", "true");

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSiteSummary";
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting Site Summary has failed");
                if (listener != null) {
                    listener.onFailure(new APIError(e.getMessage()));
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                        .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        // This method has no separate branch for apiResponse.getError(); the model
                        // is parsed from the same JSON whatever it holds.
                        SiteSummaryModel responseModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SiteSummaryModel.class);
                        listener.onGetSiteSummary(responseModel);
                    }
                }
            }
        }));
    }

    /**
     * Posts feedback as a multipart form in which every field is optional: each text field is
     * added only when non-empty, platform only when non-null as its toString() value, and up to
     * three files as attachment1 to attachment3. Even the session id is optional, so the request
     * can go out without one. If every field is empty, MultipartBody.Builder.build() throws
     * because a multipart body needs at least one part; the catch logs it and nothing is sent.
     */
    public void sendFeedbackEmail(SendFeedbackEmailRequest request, SendFeedbackEmailListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + SEND_FEEDBACK_EMAIL;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));

        final String tag = "sendFeedbackEmail";
        RequestBody body;


        try {

            // The builder starts with no parts; each check below adds at most one part, so the
            // body holds only the fields that carry values.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            if (!TextUtils.isEmpty(request.getSessionId())) {
                builder.addFormDataPart("sessionId", request.getSessionId());
            }

            if (!TextUtils.isEmpty(request.getEmail())) {
                builder.addFormDataPart("email", request.getEmail());
            }

            if (request.getPlatform() != null) {
                builder.addFormDataPart("platform", request.getPlatform().toString());
            }

            if (!TextUtils.isEmpty(request.getOsVersion())) {
                builder.addFormDataPart("osVersion", request.getOsVersion());
            }

            if (!TextUtils.isEmpty(request.getClientVersion())) {
                builder.addFormDataPart("clientVersion", request.getClientVersion());
            }

            if (!TextUtils.isEmpty(request.getText())) {
                builder.addFormDataPart("text", request.getText());
            }

            if (!TextUtils.isEmpty(request.getError())) {
                builder.addFormDataPart("error", request.getError());
            }

            if (!TextUtils.isEmpty(request.getAttachment1())) {
                // Each attachment is handled the same way: a fixed part name, the file name taken
                // after the last slash, a MIME type looked up from that name, and the file read
                // from the Uri's path. Example: attachment2 set to /sdcard/Pictures/shot.png goes
                // up as part attachment2 named shot.png.
                String filename = request.getAttachment1().substring(request.getAttachment1().lastIndexOf("/") + 1);
                Uri imageUri = Uri.parse(request.getAttachment1());
                builder.addFormDataPart("attachment1", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(filename)), new File(imageUri.getPath())));
            }

            if (!TextUtils.isEmpty(request.getAttachment2())) {
                String filename = request.getAttachment2().substring(request.getAttachment2().lastIndexOf("/") + 1);
                Uri imageUri = Uri.parse(request.getAttachment2());
                builder.addFormDataPart("attachment2", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(filename)), new File(imageUri.getPath())));
            }

            if (!TextUtils.isEmpty(request.getAttachment3())) {
                String filename = request.getAttachment3().substring(request.getAttachment3().lastIndexOf("/") + 1);
                Uri imageUri = Uri.parse(request.getAttachment3());
                builder.addFormDataPart("attachment3", filename, RequestBody.create(MediaType.parse(MediaUtils.getMimeType(filename)), new File(imageUri.getPath())));
            }

            body = builder.build();

        } catch (Exception e) {
            // Any exception while building, including build() on an empty form or a bad attachment
            // path, is logged and the method returns without calling the listener.
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request okHttpRequest = new Request.Builder()
                .url(httpUrl)
                .tag(tag).post(body).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Sending feedback email has failed: " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        // The reply carries no model: a server error turns into onFailure and an
                        // error-free reply into onFeedbackSent with no arguments.
                        if (apiResponse.getError() != null) {
                            listener.onFailure(apiResponse.getError());
                        } else {
                            listener.onFeedbackSent();
                        }
                    }
                }
            }
        }));
    }

    /**
     * Sends a full name and email as a registration request for a site, as a URL-encoded form with
     * no session id. The listener gets onSuccess with no data when the reply has no error,
     * onFailure with the server's APIError when it does, and onFailure with the generic resource
     * message on a network failure.
     */
    public void sendRegistrationRequest(PostRegistrationRequestRequest request, SendRegistrationRequestListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + SEND_REGISTRATION_REQUEST;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));

        final String tag = "sendRegistrationRequest";
        RequestBody body;
        try {

            // Both fields are always added, so the request shape does not vary with the input.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("fullName", request.getFullName())
                    .add("email", request.getEmail());

            body = builder.build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        Request okHttpRequest = new Request.Builder()
                .url(httpUrl)
                .tag(tag)
                .post(body)
                .build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Sending registration request has failed: " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");


                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onFailure(apiResponse.getError());
                        } else {
                            listener.onSuccess();
                        }
                    }
                }
            }
        }));
    }

    /**
     * Fetches the registration configuration of a site given as a plain int argument rather than a
     * request object. The GET carries no query parameters; UrlBuilder only turns the string into a
     * URL. As in getSiteSummary, a network failure passes the IOException message to onFailure,
     * and after the session check the reply is parsed into RegistrationConfigModel for
     * onGetSiteRegistrationInfo.
     */
    public void getSiteRegistrationInfo(int siteId, GetSiteRegistrationInfoListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SITE_INTRODUCTORY_INFO;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(siteId));

        UrlBuilder httpUrlBuilder;
        try {
            httpUrlBuilder = new UrlBuilder(httpUrl);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSiteRegistrationInfo";
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LOG_TAG, "Getting Site Summary has failed");
                if (listener != null) {
                    listener.onFailure(new APIError(e.getMessage()));
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    // There is no error branch here; once the session check passes, the JSON is
                    // parsed directly into RegistrationConfigModel.
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(context, apiResponse)) {
                        RegistrationConfigModel responseObject = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, RegistrationConfigModel.class);
                        listener.onGetSiteRegistrationInfo(responseObject);
                    }
                }
            }
        }));
    }

    /**
     * Reads the feature list of the configured site, taking the site id from KnowledgeApp and the
     * session id from DatabaseService storage, so it needs no request object. Network failures and
     * server errors both go to onSiteFeaturesFailed; a reply that cannot be parsed is only logged.
     */
    public void getSiteFeatures(SiteFeaturesListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SITE_FEATURES;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(KnowledgeApp.getInstance().getSiteId()));

        UrlBuilder httpUrlBuilder;
        try {
            // The session id is read from local storage at call time, so a session saved after
            // sign-in is picked up without passing it in.
            httpUrlBuilder = new UrlBuilder(httpUrl).addParameterEncoded("sessionId", DatabaseService.getSessionId(context));

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSiteFeatures";
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();
        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteFeaturesFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {

                        if (apiResponse.getError() != null) {
                            listener.onSiteFeaturesFailed(apiResponse.getError());
                        } else {
                            try {
                                SiteFeatureListModel siteFeatureList = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, SiteFeatureListModel.class);
                                listener.onSiteFeatures(siteFeatureList);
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
     * Fetches a user's profile fields on a site, with the session id as an encoded query
     * parameter. Network failures and server errors both reach onSiteUserProfileFieldsFailed,
     * while a parse failure is only logged and no callback runs.
     */
    public void getSiteUserProfileFields(GetSiteUserProfileFieldsRequest request, SiteUserProfileFieldsListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SITE_USER_PROFILE_FIELDS;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder httpUrlBuilder;
        try {
            httpUrlBuilder = new UrlBuilder(httpUrl).addParameterEncoded("sessionId", request.getSessionId());

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSiteUserProfileFields";
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteUserProfileFieldsFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {

                        if (apiResponse.getError() != null) {
                            listener.onSiteUserProfileFieldsFailed(apiResponse.getError());
                        } else {
                            try {
                                // The parsed list goes to onSiteUserProfileFields; the same model
                                // type is returned by updateSiteUserProfileFields.
                                UserSiteProfileFieldListModel userSiteProfileFieldList = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSiteProfileFieldListModel.class);
                                listener.onSiteUserProfileFields(userSiteProfileFieldList);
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
     * Replaces a user's profile fields with a PUT whose body is the change request serialized as
     * application/json. The session id is concatenated straight into the query string instead of
     * going through UrlBuilder, and the request carries no tag, unlike the other calls. The reply
     * is parsed into the full field list, the same model the GET returns, and passed to
     * onSiteUserProfileFieldsUpdated.
     */
    public void updateSiteUserProfileFields(PutSiteUserProfileFieldsRequest request, SiteUserProfileFieldsUpdatedListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + PUT_SITE_USER_PROFILE_FIELDS;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()));
        httpUrl = httpUrl.replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));
        httpUrl = httpUrl.concat("?sessionId=" + request.getSessionId());

        // new Gson() is a separate instance from KnowledgeApp's shared one, so any configuration
        // on the shared instance would not apply to this body.
        String json = new Gson().toJson(request.getChangeRequestModel());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        Request okHttpRequest = new Request.Builder().url(httpUrl).put(body).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteUserProfileFieldsUpdateFailed(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    // Reading the string from the bundle again yields the same text as json above.
                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(message.getData().getString("json"), APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onSiteUserProfileFieldsUpdateFailed(apiResponse.getError());
                        } else {
                            // This parse has no try/catch around it, unlike the other model parses
                            // in this class.
                            UserSiteProfileFieldListModel userSiteProfileFieldList = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, UserSiteProfileFieldListModel.class);
                            listener.onSiteUserProfileFieldsUpdated(userSiteProfileFieldList);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Fetches a page of a user's alerts in one category, always sending sessionId, categoryId and
     * v=2. bookId, limit and lastKnownUpdatedDate are added only when above 0, and excludeRead and
     * excludeUnread only when non-null. Example: bookId 0, limit 20, lastKnownUpdatedDate 0,
     * excludeRead true and excludeUnread null give sessionId, categoryId, v=2, limit=20 and
     * excludeRead=true. Errors from the network or server go to onSiteUserAlertsError.
     */
    public void getSiteUserAlerts(GetSiteUserAlertsRequest request, SiteUserAlertsListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + GET_SITE_USER_ALERTS;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        UrlBuilder httpUrlBuilder;
        try {
            httpUrlBuilder = new UrlBuilder(httpUrl).addParameterEncoded("sessionId", request.getSessionId())
                    .addParameterEncoded("categoryId", request.getCategoryId())
                    .addParameterEncoded("v", 2);

            // A value of 0 or below means no filter, so that parameter is left out of the query
            // altogether rather than sent as 0.
            if (request.getBookId() > 0) {
                httpUrlBuilder.addParameterEncoded("bookId", request.getBookId());
            }

            if (request.getLimit() > 0) {
                httpUrlBuilder.addParameterEncoded("limit", request.getLimit());
            }

            if (request.getLastKnownUpdatedDate() > 0) {
                httpUrlBuilder.addParameterEncoded("lastKnownUpdatedDate", request.getLastKnownUpdatedDate());
            }

            // The exclude flags are checked against null rather than by value, so false is sent
            // explicitly when set, while null leaves the parameter out.
            if (request.getExcludeRead() != null) {
                httpUrlBuilder.addParameterEncoded("excludeRead", request.getExcludeRead());
            }

            if (request.getExcludeUnread() != null) {
                httpUrlBuilder.addParameterEncoded("excludeUnread", request.getExcludeUnread());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "getSiteUserAlerts";
        Request okHttpRequest = new Request.Builder().url(httpUrlBuilder.getUrl()).tag(tag).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteUserAlertsError(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {

                        if (apiResponse.getError() != null) {
                            listener.onSiteUserAlertsError(apiResponse.getError());
                        } else {
                            try {
                                // The parsed AlertListModel goes to onSiteUserAlerts; if parsing
                                // fails the error is only logged.
                                AlertListModel alertList = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, AlertListModel.class);
                                listener.onSiteUserAlerts(alertList);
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
     * Marks one alert, named by alertId in the path, as read. The form always carries sessionId,
     * categoryId and timestamp, the last two turned to text with String.valueOf. Success has no
     * payload: onSiteUserAlertsMarkAsRead is called once the reply shows no error, and failures go
     * to onSiteUserAlertsMarkAsReadError.
     */
    public void postSiteUserAlertsMarkAsRead(PostSiteUserAlertsMarkAsReadRequest request, SiteUserAlertsMarkAsReadListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + POST_SITE_USER_ALERTS_MARK_AS_READ;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()))
                .replaceAll("\\{alertId\\}", String.valueOf(request.getAlertId()));

        RequestBody body;

        try {

            // Every field is added unconditionally, so categoryId and timestamp are sent even when
            // they are 0.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("categoryId", String.valueOf(request.getCategoryId()))
                    .add("timestamp", String.valueOf(request.getTimestamp()));

            body = builder.build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "postSiteUserAlertsMarkAsRead";
        Request okHttpRequest = new Request.Builder().url(httpUrl).tag(tag).post(body).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteUserAlertsMarkAsReadError(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {

                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {

                        if (apiResponse.getError() != null) {
                            listener.onSiteUserAlertsMarkAsReadError(apiResponse.getError());
                        } else {
                            listener.onSiteUserAlertsMarkAsRead();
                        }
                    }
                }
            }
        }));
    }

    /**
     * Marks every alert in a category as read, narrowed to one book when bookId is above 0. The
     * request's timestamp goes out under the name alertListTimestamp, not timestamp as in the
     * single-alert call. It reports through the same SiteUserAlertsMarkAsReadListener as
     * postSiteUserAlertsMarkAsRead, so a caller running both cannot tell them apart by callback
     * alone.
     */
    public void postSiteUserAlertsMarkAllRead(PostSiteUserAlertsMarkAllReadRequest request, SiteUserAlertsMarkAsReadListener listener) {
        String httpUrl = KnowledgeApp.getInstance().getApiEndpoint() + POST_SITE_USER_ALERTS_MARK_ALL_READ;
        httpUrl = httpUrl.replaceAll("\\{siteId\\}", String.valueOf(request.getSiteId()))
                .replaceAll("\\{userId\\}", String.valueOf(request.getUserId()));

        RequestBody body;

        try {

            FormBody.Builder builder = new FormBody.Builder()
                    .add("sessionId", request.getSessionId())
                    .add("categoryId", String.valueOf(request.getCategoryId()))
                    .add("alertListTimestamp", String.valueOf(request.getTimestamp()));

            // With bookId 0 the form holds only sessionId, categoryId and alertListTimestamp; with
            // bookId 8 it adds bookId=8.
            if (request.getBookId() > 0) {
                builder.add("bookId", String.valueOf(request.getBookId()));
            }

            body = builder.build();

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "Error building url: " + e.getMessage());
            return;
        }

        final String tag = "postSiteUserAlertsMarkAllRead";
        Request okHttpRequest = new Request.Builder().url(httpUrl).tag(tag).post(body).build();

        client.newCall(okHttpRequest).enqueue(new OkHttpService.SimpleCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onSiteUserAlertsMarkAsReadError(new APIError(V3SiteService.this.context.getString(R.string.network_generic_error)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!NetworkServiceUtils.evaluateResponse(response, listener)) {
                    Message message = new Message();
                    message.setData(new BundleBuilder()
                            .withString("json", response.body().string()).getBundle());

                    String json = message.getData().getString("json");

                    APIResponse apiResponse = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, APIResponse.class);
                    if (!NetworkServiceUtils.evaluateStandaloneInvalidSession(V3SiteService.this.context, apiResponse)) {
                        if (apiResponse.getError() != null) {
                            listener.onSiteUserAlertsMarkAsReadError(apiResponse.getError());
                        } else {
                            listener.onSiteUserAlertsMarkAsRead();
                        }
                    }
                }
            }
        }));
    }

    /************************************************************************************************/
    /*Listeners*/

    public interface GetSiteSummaryListener extends BaseEndpointListener {
        /**
         * Callback for getSiteSummary: the parsed SiteSummaryModel, or an APIError whose message
         * is the raw IOException text after a network failure.
         */
        void onGetSiteSummary(SiteSummaryModel siteSummaryModel);
        void onFailure(APIError apiError);
    }

    /**
     * Callbacks for sendFeedbackEmail; success carries no data, and failure carries either the
     * server's error or the generic network message.
     */
    public interface SendFeedbackEmailListener extends BaseEndpointListener {
        void onFeedbackSent();

        void onFailure(APIError apiError);
    }

    /**
     * Callbacks for sendRegistrationRequest; success carries no data.
     */
    public interface SendRegistrationRequestListener extends BaseEndpointListener {
        void onSuccess();

        void onFailure(APIError apiError);
    }

    /**
     * Callbacks for getSiteRegistrationInfo; onFailure is called only on a network failure, with
     * the IOException message.
     */
    public interface GetSiteRegistrationInfoListener extends BaseEndpointListener {
        void onGetSiteRegistrationInfo(RegistrationConfigModel model);

        void onFailure(APIError apiError);
    }

    /**
     * Callbacks for getSiteFeatures; the failure callback covers both network failures and server
     * error bodies.
     */
    public interface SiteFeaturesListener extends BaseEndpointListener {
        void onSiteFeatures(SiteFeatureListModel siteFeatureList);

        void onSiteFeaturesFailed(APIError error);
    }

    /**
     * Callbacks for getSiteUserProfileFields, delivering the parsed field list or an error.
     */
    public interface SiteUserProfileFieldsListener extends BaseEndpointListener {
        void onSiteUserProfileFields(UserSiteProfileFieldListModel siteFeatureList);

        void onSiteUserProfileFieldsFailed(APIError error);
    }

    /**
     * Callbacks for updateSiteUserProfileFields; success delivers the field list parsed from the
     * PUT reply.
     */
    public interface SiteUserProfileFieldsUpdatedListener extends BaseEndpointListener {
        void onSiteUserProfileFieldsUpdated(UserSiteProfileFieldListModel siteFeatureList);

        void onSiteUserProfileFieldsUpdateFailed(APIError error);
    }

    /**
     * Has only a success callback, so getBooksForSale can report nothing to the caller when the
     * network call fails; that case is only logged.
     */
    public interface BooksForSaleListener extends BaseEndpointListener {
        void onBooksForSaleSuccess(BookContentSummaryListModel bookContentSummaryListModel);
    }

    /**
     * Callbacks for getSiteUserAlerts, delivering the parsed AlertListModel or an error.
     */
    public interface SiteUserAlertsListener extends BaseEndpointListener {
        void onSiteUserAlerts(AlertListModel alertList);

        void onSiteUserAlertsError(APIError error);
    }

    /**
     * Shared by postSiteUserAlertsMarkAsRead and postSiteUserAlertsMarkAllRead; neither success
     * callback carries data.
     */
    public interface SiteUserAlertsMarkAsReadListener extends BaseEndpointListener {
        void onSiteUserAlertsMarkAsRead();

        void onSiteUserAlertsMarkAsReadError(APIError error);
    }

    /**
     * Callbacks for resetAssessment; the model is already stored locally when onAssessmentReset
     * runs.
     */
    public interface AssessmentResetListener extends BaseEndpointListener {
        void onAssessmentReset(AssessmentResponseModel assessmentResponseModel);

        void onAssessmentResetFailed(APIError apiError);
    }

    /**
     * Callbacks for startAssessment; the model is already stored locally when onAssessmentStarted
     * runs.
     */
    public interface AssessentStartListener extends BaseEndpointListener {
        void onAssessmentStarted(AssessmentResponseModel assessmentResponseModel);

        void onAssessmentError(APIError apiError);
    }

    /**
     * Callbacks for answerAssessmentQuestion; success delivers the progress taken from the stored
     * hash model's getData().
     */
    public interface AssessmentAnswerQuestionListener extends BaseEndpointListener {
        void onAssessmentQuestionAnswered(AssessmentProgressModel assessmentProgressModel);

        void onAssessmentQuestionFailed(APIError apiError);
    }

    /**
     * Callbacks for getSurveyProgress, delivering the unwrapped SurveyProgressModel or an error.
     */
    public interface SurveyProgressListener extends BaseEndpointListener {
        void onSurveyProgress(SurveyProgressModel surveyProgressModel);

        void onSurveyProgressFailed(APIError apiError);
    }

    /**
     * Callbacks for answerSurveyQuestion; success delivers the progress unwrapped from the answer
     * response.
     */
    public interface SurveyAnswerQuestionListener extends BaseEndpointListener {
        void onSurveyQuestionAnswered(SurveyProgressModel surveyProgressModel);

        void onSurveyQuestionFailed(APIError apiError);
    }

    /**
     * Callbacks for resetSurvey; success delivers the progress parsed from the reset reply, with
     * nothing stored locally.
     */
    public interface SurveyResetListener extends BaseEndpointListener {
        void onSurveyResetFailed(APIError apiError);

        void onSurveyReset(SurveyProgressModel surveyProgressModel);
    }
}
