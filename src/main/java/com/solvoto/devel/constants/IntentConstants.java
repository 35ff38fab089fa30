package com.solvoto.devel.constants;

/* Constants used to assist passing intent data */
public class IntentConstants {

	/* A String representing the AssessmentQuestion/SurveyQuestion id */
    public static final String ASSESSMENT_QUESTION_ID = "assessmentQuestionId";
    /* An int representing the AssessmentQuestion multi-choice answer index */
    public static final String ASSESSMENT_MC_ANSWER = "assessmentMCAnswer";
	/* A String representing the Assessment id */
	public static final String ASSESSMENT_ID = "assessmentId";
    /* A String representing a system message */
    public static final String SYSTEM_MESSAGE = "systemMessage";
    /* A SurveyQuestionAnswersModel[] representing the UserSurvey answers provided during the
     * sign up process */
    public static final String SIGN_UP_SURVEY_ANSWERS = "signUpSurveyAnswers";
    /* A JSON representation of the Survey used to create the user during the sign up process */
    public static final String SIGN_UP_SURVEY_OBJECT = "signUpSurveyObject";
    /* A String representing the Survey id */
    public static final String SURVEY_ID = "surveyId";
    /* An int representing the SurveyQuestion multi-choice answer index */
    public static final String SURVEY_MC_ANSWER = "surveyMCAnswer";
    /* A boolean indicating whether the sign up process is active */
    public static final String SIGN_UP = "signUp";
	/* A boolean indicating whether the log in process is active */
	public static final String LOG_IN = "logIn";
    /* A boolean indicating whether the sign up process is active and the log in process is
     * optional */
    public static final String SIGN_UP_OR_LOG_IN = "signUpOrLogIn";
	/* A boolean indicating whether the device was able to successfully send the GCM id to the
	 * server */
	public static final String SENT_EVENT = "sentEvent";
    public static final String SHOWING_TUTORIAL = "showingTutorial";
	/* A String representing a shared preference file */
	public static final String SHARED_PREFS = "sharedPrefs";
	/* A String representing a GCM Error */
	public static final String ERROR = "error";
	/* A String representing a send GCM token data request */
	public static final String GCM_TOKEN = "gcmToken";

	/* A boolean indicating that the user clicked the 'Reset Token' button */
	public static final String RESET_TOKEN = "resetToken";
	public static final String CATEGORY_ID = "categoryId";

	public static final String INTENT_ACTION = "intentAction";
	/* A String value of a page's name */
	public static final String PAGE_TITLE = "pageTitle";
	/* A boolean that determines whether to show the site's registration page */
	public static final String SHOW_REGISTRATION = "showRegistration";
	/* A boolean that determines whether a File is streaming */
	public static final String STREAMING = "streaming";
	/* A String value of seek position */
	public static final String SEEK = "seek";
	/* A String value of content_id */
	public static final String CONTENT_ID = "contentId";
	public static final String IS_EXPANDED = "isExpanded";
	/* A boolean indicating whether the end was reached. */
	public static final String END_REACHED = "endReached";
	/* A String value determining how many items you want returned. */
	public static final String LIMIT = "limit";
	public static final String TITLE = "title";

    /**
     * Each value below is the actual key written into and read from an Intent or Bundle. Lookups
     * match it exactly, so changing a value breaks any reader that still uses the old string.
     * Renaming a constant changes nothing at runtime.
     */
    public static final String IMAGE = "image";
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENT_PATH = "attachmentPath";
    public static final String ATTACHMENT_CONTENT_TYPE = "attachmentContentType";
    public static final String AUTHOR = "author";
    public static final String MESSAGE = "message";
    public static final String TOOLTIP = "tooltip";
    public static final String SEGMENT_ID = "segmentId";
    public static final String SEGMENT_NAME = "segmentName";
    public static final String SELECTED_USERS = "selectedUsers";
    public static final String CURRENT_PAGE_ID = "currentPageId";
    public static final String CURRENT_POSITION = "currentPosition";
    public static final String URI_DATA = "uriData";
    public static final String ATTACHMENTS = "attachments";
    /**
     * The key is "sectionIdentifier", which does not follow from the constant name. Code that uses
     * the literal must match that value.
     */
    public static final String BOOK_CONTENT_SECTION_ID = "sectionIdentifier";
    public static final String MEDIA_TIME_VALUE = "mediaTimeValue";
    public static final String MEDIA_ID = "mediaId";
    public static final String FIELD_CONFIG_ID = "fieldConfigId";
    public static final String VALUES = "values";
    public static final String FIELD_ID = "fieldId";
    public static final String VALUE = "value";
    public static final String FIELD_VALUE = "fieldValue";
    public static final String FIELD_TYPE = "fieldType";
    public static final String FIELD = "field";
    public static final String FOLDER_ID = "folderId";
    public static final String FOLDER_NAME = "folderName";
    public static final String REQUEST_TYPE = "requestType";
    public static final String REQUEST_COMPLETE = "requestComplete";
    public static final String REMOVE_FOLDERS = "removeFolders";
    public static final String REMOVE_FILES = "removeFiles";
    public static final String QUESTION_ID = "questionId";
    public static final String USER_ID = "userId";
    public static final String REQUESTED_USER_ID = "requestedUserId";
    public static final String FILE_COUNTING_DATA = "fileCountingData";
    public static final String SELECTED_TAB = "selectedTab";
    public static final String COMMUNITY_ID = "communityId";
    public static final String COMMUNITY_TOPIC_MODEL = "communityTopicModel";
    public static final String COMMUNITY_TOPIC_ID = "communityTopicId";
    public static final String COMMUNITY_TOPIC_NAME = "communityTopicName";
    /**
     * The key is "communityDescription" and carries no "Topic" part, unlike its neighbours.
     */
    public static final String COMMUNITY_TOPIC_DESCRIPTION = "communityDescription";
    public static final String COMMUNITY_TOPIC_MESSAGE_ID = "communityTopicMessageId";
    public static final String COMMUNITY_TOPIC_USER_ID = "communityTopicUserId";
    public static final String COMMUNITY_TOPIC_INVITABLE = "communityTopicInvitable";
    public static final String COMMUNITY_SELECTED_FOLDER_POSITION = "communitySelectedFolderPosition";
    public static final String COMMUNITY_FOLDER_ID = "communityFolderId";
    public static final String VIEW_INDEX = "viewIndex";
    public static final String ANNOUNCEMENT_ID = "announcementId";
    public static final String SITE_FEATURES = "siteFeatures";
    public static final String SCROLL_POSITION = "scrollPosition";
    /**
     * The key is the bare "queryId", not "segmentQueryId".
     */
    public static final String SEGMENT_QUERY_ID = "queryId";
    public static final String QUERY_NAME = "queryName";
    public static final String PAGE_ID = "pageId";
    public static final String BOOK_ID = "bookId";
    public static final String BOOK_FEATURE_ID = "bookFeatureId";
    public static final String BOOK_BACKGROUND_COLOR = "bookBackgroundColor";
    public static final String DIALOG_UPLOAD_COUNT = "dialogUploadCount";
    public static final String SEARCH_FILTERS = "searchFilters";
    public static final String FIRST_NAME = "firstName";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String SITE_ID = "siteId";
    public static final String ENABLE_SEARCH = "enableSearch";
    public static final String CRITERION_MODELS = "criterionModels";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TUTORIALS = "tutorials";
    public static final String TUTORIAL = "tutorial";
    public static final String APP_TITLE = "appTitle";
    public static final String CONTACTS = "contacts";
    public static final String SITE_LOGO_URL = "siteLogoUrl";

    /**
     * These keys carry call and notification data. NOTIFICATION_ID and CALL_ID are separate keys,
     * so one Intent can hold both.
     */
    public static final String SESSION_ID = "sessionId";
    public static final String CALL_ID = "callId";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String NOTIFICATION_IS_INCOMING_CALL = "notificationIsIncomingCall";
    public static final String ENTITY_TYPE_ID = "entityTypeId";
    public static final String ENTITY_ID = "entityId";

    public static final String FOLDER = "folder";
    public static final String SHELF_NAME = "shelfName";
    public static final String SELECTED_FOLDER = "selectedFolder";
    public static final String CHAPTER_ID = "chapterId";
    public static final String SHELF_ID = "shelfId";
    public static final String SHELF = "shelf";
    public static final String DIALOG_TITLE = "dialogTitle";
    public static final String DIALOG_MESSAGE = "dialogMessage";
    public static final String DIALOG_TYPE = "dialogType";
    public static final String ITEM_ID = "itemId";
    public static final String PERMISSIONS = "permissions";
    public static final String LIB_SEARCH_OR_QR_CODE = "libSearchOrQRCode";
    public static final String ANNOUNCEMENTS = "announcements";
    public static final String ATTACHMENT_ID = "attachmentId";

    public static final String RETURN_SEGMENT_ID = "returnSegmentId";

    public static final String CRITERION_MODEL = "criterionModel";

    public static final String CLIENT_VERSION = "clientVersion";

    /**
     * The output location and frame size for video recording are passed as three separate extras.
     */
    public static final String RECORD_VIDEO_URI = "recordVideoUri";
    public static final String RECORD_VIDEO_WIDTH = "recordVideoWidth";
    public static final String RECORD_VIDEO_HEIGHT = "recordVideoHeight";

    /**
     * These recording flags are kept under their own keys so they can be written and read back
     * independently of the size extras above.
     */
    public static final String RECORD_VIDEO_IS_RECORDING = "recordVideoIsRecording";
    public static final String RECORD_VIDEO_CURRENT_CAMERA = "recordVideoCurrentCamera";
    public static final String RECORD_VIDEO_FRONT_CAMERA = "recordVideoFrontCamera";
    public static final String RECORD_VIDEO_START_IMMEDIATELY = "recordVideoStartImmediately";
    public static final String RECORD_VIDEO_IS_FINISHED = "recordVideoIsFinished";

    public static final String MESSAGE_RESOURCE = "messageResource";

    public static final String SITE_REQUEST_ACCESS_INTRODUCTORY_TEXT = "siteRequestAccessIntroductoryText";

    /**
     * The value takes the platform's "android.intent.extra." prefix. It must be used verbatim
     * wherever the shortcut Intent is built and read.
     */
    public static final String EXTRA_SHORTCUT_BOOK_ID = "android.intent.extra.SHORTCUT_BOOK_ID";

    /**
     * Two keys are used here: one carries a result flag and the other carries data meant for the
     * returned Intent.
     */
    public static final String RETURN_RESULT = "returnResult";
    public static final String RETURN_INTENT_DATA = "returnIntentData";

}
