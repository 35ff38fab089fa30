/*
 * Static helpers that turn app models into the values and actions screens need: which video or
 * image URL to show for an attachment, what text and shared status a contact's profile field has,
 * which title or feature icon fits a search entity type, and which Activity Intent opens a search
 * result or an alert. The Intent builders read a list of entity references: they pick the case
 * from the result's or alert's type, then pull each needed id out of the list with getEntityId,
 * which gives 0 when a type is absent. Local state comes from DatabaseService and
 * BookAllModelDataManager, and the HD video preference comes from the KnowledgeApp singleton. The
 * class keeps no mutable state of its own.
 */
package com.solvoto.devel.helper;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.AnnouncementDetailsActivity;
import com.solvoto.devel.activity.announcement.EditAnnouncementActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity;
import com.solvoto.devel.activity.contact.ContactDetailsActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.contact.ContactTopicMessageActivity;
import com.solvoto.devel.activity.forum.ForumTopicDetailPagingActivity;
import com.solvoto.devel.activity.forum.ForumTopicMessageActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.store.StoreDetailsActivity;
import com.solvoto.devel.activity.support.SupportTopicDetailPagingActivity;
import com.solvoto.devel.activity.support.SupportTopicMessageActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.alert.AlertEntityTypeEnum;
import com.solvoto.devel.model.alert.AlertModel;
import com.solvoto.devel.model.alert.AlertModelTypeEnum;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentQualityEnum;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.book.ThumbnailModel;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.model.book.UserProfileSectionConfigModel;
import com.solvoto.devel.model.book.VideoVariationModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.search.EntityReferenceModel;
import com.solvoto.devel.model.search.SearchEntityTypeEnum;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.search.SearchResultModelV2;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldSharedStatusEnum;
import com.solvoto.devel.model.user.UserProfileFieldValue;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class AppHelper {

    /**
     * The fully qualified class name, used as the tag when downloadMedia logs a failure.
     */
    private static final String LOG_TAG = AppHelper.class.getName();

    /**
     * Get video url with highest resolution
     */
    public static String getHighestResolutionVideoFromAttachment(AttachmentModel attachmentModel){
        // Treats the variations list as ordered from lowest to highest quality and returns the
        // last entry; a null attachment gives null.
        String videoUrl = null;
        if (attachmentModel == null){
            videoUrl = null;
        } else if (TranscodingStateEnum.PENDING != attachmentModel.getTranscodingState() &&
                attachmentModel.getVariations() != null && attachmentModel.getVariations().size() > 0){

            int variationsSize = attachmentModel.getVariations().size();
            // With three variations, variationsSize is 3 and index 2, the last and highest one, is
            // read.
            videoUrl = attachmentModel.getVariations().get(variationsSize - 1).getUrl();

        } else {
            // Used when transcoding is still PENDING or there are no variations, so the caller
            // still gets the uploaded file's own URL instead of null.
            videoUrl = attachmentModel.getUrl();
        }
        return videoUrl;
    }

    /**
     * Get video url with lowest resolution
     */
    public static String getLowestResolutionVideoFromAttachment(AttachmentModel attachmentModel){
        // Mirrors getHighestResolutionVideoFromAttachment, but reads from the low end of the same
        // list and skips a leading MICRO entry when there is another entry to use.
        String videoUrl = null;
        if (attachmentModel == null){
            videoUrl = null;
        } else if (TranscodingStateEnum.PENDING != attachmentModel.getTranscodingState() &&
                attachmentModel.getVariations() != null && attachmentModel.getVariations().size() > 0){

            int variationsSize = attachmentModel.getVariations().size();
            // For variations [MICRO, LOW, HD] the first entry is MICRO and the size is above 1, so
            // index 1 (LOW) is returned. A list holding only a MICRO entry still returns that
            // MICRO URL through the else branch.
            if (variationsSize > 1 &&
                    attachmentModel.getVariations().get(0).getQuality() ==AttachmentQualityEnum.MICRO){
                videoUrl = attachmentModel.getVariations().get(1).getUrl();

            }else videoUrl = attachmentModel.getVariations().get(0).getUrl();

        } else {
            // Pending transcoding, or a null or empty variations list, falls back to the
            // attachment's own URL.
            videoUrl = attachmentModel.getUrl();
        }
        return videoUrl;
    }



    public static boolean isGifAttachment(AttachmentModel model){

        // Starts false, so a null model, an empty link or url, or any type other than LINK or
        // IMAGE counts as not a GIF.
        boolean isGifAttachment = false;
        // LINK attachments are checked on their link text, and ".gif" anywhere in it matches, e.g.
        // "a.gif" is true.
        if(model!=null && !TextUtils.isEmpty(model.getLink()) && model.getType()== AttachmentTypeEnum.LINK) {
            isGifAttachment = model.getLink().contains(".gif");
        }else if(model!=null && !TextUtils.isEmpty(model.getUrl()) && model.getType() == AttachmentTypeEnum.IMAGE){
            // IMAGE attachments are checked on their url, and the text must be ".gif?", so a GIF
            // url with a query string such as "x.gif?w=1" matches but a plain "x.gif" does not.
            isGifAttachment = model.getUrl().contains(".gif?");
        }
        return isGifAttachment;
    }


    /**
     * Get attachment image
     */
    public static String getImageUrlForAttachment(AttachmentModel model){

        // Stays null for a null model or for any type other than LINK and IMAGE.
        String imageUrl = null;

        if(model!=null && model.getType()==AttachmentTypeEnum.LINK) {
            // An animated GIF link is returned as is so it can play; any other link shows its
            // thumbnail image instead. The ".gif" test matches isGifAttachment's LINK rule.
            imageUrl = model.getLink().contains(".gif") ?
                    model.getLink() : model.getThumbnail().getUrl();
        }else if(model!=null && model.getType()==AttachmentTypeEnum.IMAGE){
            // Uses the same ".gif?" test as isGifAttachment for IMAGE, so a GIF url keeps its full
            // address and any other image gets its thumbnail URL.
            imageUrl = model.getUrl().contains(".gif?") ?
                    model.getUrl() : model.getThumbnail().getUrl();
        }
        return imageUrl;
    }


    /**
     * Get video uri
     */
    public static String getVideoURI(AttachmentModel attachment){
        // A null attachment returns an empty string rather than null; otherwise the result starts
        // as the attachment's own url and is replaced only when usable variations exist.
        String uri = "";
        if (attachment!=null) {
            uri = attachment.getUrl();
            // Reads the app-wide quality preference from the KnowledgeApp singleton, so the chosen
            // stream changes with that setting.
            boolean isQualityHd = KnowledgeApp.getInstance().isQualityHd();
            // Variations are used only when transcoding is not PENDING and the list is non-empty;
            // otherwise the original url set above is kept.
            if (TranscodingStateEnum.PENDING != attachment.getTranscodingState() &&
                    attachment.getVariations() != null && attachment.getVariations().size() > 0) {
                int sizeOfVariations = attachment.getVariations().size();
                // With a single variation there is no choice, so index 0 is used whatever the
                // quality preference.
                if (sizeOfVariations == 1) {
                    uri = attachment.getVariations().get(0).getUrl();
                } else if (isQualityHd) {
                    // With HD on and three variations, index 2, the last entry, is returned.
                    uri = attachment.getVariations().get(sizeOfVariations - 1).getUrl();
                } else {
                    // With HD off and two or more variations, index 1 is always used, e.g. the
                    // middle of three entries, which skips index 0.
                    uri = attachment.getVariations().get(1).getUrl();
                }
            }
        }
        return uri;
    }

    /**
     * If the storage permission is missing, this call only opens the permission screen and starts
     * no download, so the caller has to invoke it again once the permission is granted.
     */
    public static void downloadMedia(Context context, String url, String filename){

        // Collects the permissions still needed, in the list form that
        // PermissionActivity.makeIntent takes.
        ArrayList<String> permissions = new ArrayList<>();


        // ActivityCompat gives the same result on every API level, returning PERMISSION_GRANTED or
        // PERMISSION_DENIED for the given Context.
        int storagePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        // A non-empty list means the write permission was denied, so control goes to
        // PermissionActivity with the storage explanation text instead of the system
        // DownloadManager.
        if(permissions.size()>0){
            Intent intent = PermissionActivity.makeIntent(context, permissions, R.string.permissions_message_storage, 0);
            context.startActivity(intent);
        }else {
            // The download runs in the system DownloadManager, so it continues outside this
            // process and this method returns as soon as the request is queued.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Parsing, request creation and enqueueing share one try block;
            // DownloadManager.Request rejects a URI that is not http or https, and that error is
            // logged below rather than passed to the caller.
            try {
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The file lands in the shared public Downloads folder under the given filename.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                // Keeps the system notification visible during the download and after it finishes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadManager.enqueue(request);
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "error downloading media: " + e.getMessage(), e);
            }
        }
    }


    /**
     * Get profile field values
     */
    public static String getProfileFieldValue(ContactDetailsModel model, UserProfileFieldConfigModel configModel){
        // Starts empty, so a field with no stored value, or a type not handled below, yields an
        // empty string.
        String fieldValue = "";

        // The loop does not stop at the first match, so if several values share the field id, the
        // last match sets the result.
        for (UserProfileFieldValue fieldVal: model.getProfileFieldValues()){
            if (fieldVal.getFieldId() == configModel.getId()){

                //Check for values of TEXT, INTEGER, COMBO, DATE
                if ((UserProfileConfigInputTypeEnum.TEXT_FIELD == configModel.getType() ||
                        UserProfileConfigInputTypeEnum.TEXT_AREA == configModel.getType() ||
                        UserProfileConfigInputTypeEnum.BOOLEAN == configModel.getType()) && fieldVal.getValue()!=null){

                    // TEXT_FIELD, TEXT_AREA and BOOLEAN are all shown as the raw value's toString.
                    fieldValue = fieldVal.getValue().toString();

                } else if (UserProfileConfigInputTypeEnum.INTEGER == configModel.getType() && fieldVal.getValue()!=null){
                    fieldValue = fieldVal.getValue().toString();

                } else if (UserProfileConfigInputTypeEnum.COMBO == configModel.getType() && fieldVal.getValue()!=null){

                    // The stored option id may arrive as a Double or an Integer, and both are
                    // turned into an int, e.g. 3.0 becomes 3. A value of any other type throws
                    // ClassCastException.
                    int selectedValue = fieldVal.getValue() instanceof Double ?
                            ((Double)fieldVal.getValue()).intValue() : ((Integer)fieldVal.getValue()).intValue();

                    // Matches the selected id against the config's option list and returns that
                    // option's display text. If no option matches, the result stays empty.
                    for (UserProfileSimpleField simpleField: configModel.getOptions()){
                        if (simpleField.getId() == selectedValue){
                            fieldValue = simpleField.getValue();
                        }
                    }

                } else if (UserProfileConfigInputTypeEnum.DATE == configModel.getType()){

                    // DATE values are expected as Double; the cast fails for any other non-null
                    // type.
                    Double selectedValue = (Double) fieldVal.getValue();

                    if (selectedValue!=null){
                        fieldValue = DateUtils.getDate(selectedValue.longValue(), "MMM d, yyyy");
                    }else if (configModel.getDefaultValue()!=null){
                        selectedValue = Double.parseDouble(configModel.getDefaultValue());
                        // The double is truncated to a long before DateUtils formats it with the
                        // "MMM d, yyyy" pattern.
                        fieldValue = DateUtils.getDate(selectedValue.longValue(), "MMM d, yyyy");
                    }

                }


            }
        }

        return fieldValue;
    }


    public static UserProfileFieldSharedStatusEnum getProfileSharedStatus(ContactDetailsModel model, UserProfileFieldConfigModel configModel) {
        // NONE is returned when the contact has no value for this field id.
        UserProfileFieldSharedStatusEnum sharedStatus = UserProfileFieldSharedStatusEnum.NONE;

        for (UserProfileFieldValue fieldVal : model.getProfileFieldValues()) {
            if (fieldVal.getFieldId() == configModel.getId()) {
                // Takes the status of the first value with a matching field id and stops
                // searching; that status may itself be null.
                sharedStatus = fieldVal.getSharedStatus();
                break;
            }
        }

        return sharedStatus;

    }

    /**
     * Filter profile fields
     */
    public static List<UserProfileFieldValue> getProfileFieldValuesByStatus(List<UserProfileFieldValue> models,
                                                                            UserProfileFieldSharedStatusEnum sharedStatusEnum) {

        // Builds a new list and leaves the input unchanged; the input's order is kept and an empty
        // input gives an empty list.
        List<UserProfileFieldValue> fieldValues = new ArrayList<>();
        for (UserProfileFieldValue model : models) {
            // The enums are compared by identity, so a value whose status is null matches only
            // when null is passed as sharedStatusEnum.
            if (model.getSharedStatus() == sharedStatusEnum) {
                fieldValues.add(model);
            }
        }

        return fieldValues;
    }


    /**
     * Finds the field's configuration across every section of the contact's profile configuration,
     * returning null if no section defines the field id.
     */
    public static UserProfileFieldConfigModel getConfigModel(ContactDetailsModel model, UserProfileFieldValue fieldValue){

        UserProfileFieldConfigModel fieldConfigModel = null;

        // Each link from the model down to the sections list is null-checked, so a contact without
        // profile configuration gives null rather than an exception; fieldValue itself must be
        // non-null.
        if (model!=null &&
            model.getProfileConfigHashModel()!=null &&
                model.getProfileConfigHashModel().getData()!=null &&
                model.getProfileConfigHashModel().getData().getSections()!=null) {

            List<UserProfileSectionConfigModel> sectionConfigModels = model.getProfileConfigHashModel().getData().getSections();

            // The label lets the inner match leave both loops at once, so the first section that
            // defines the id wins and later sections are not scanned.
            mainLoop:
            for (UserProfileSectionConfigModel sectionConfigModel : sectionConfigModels) {
                if (sectionConfigModel.getFields() != null && sectionConfigModel.getFields().size() > 0) {
                    for (UserProfileFieldConfigModel configModel : sectionConfigModel.getFields()) {
                        if (configModel.getId() == fieldValue.getFieldId()) {
                            fieldConfigModel = configModel;
                            break mainLoop;
                        }
                    }

                }
            }
        }

        return fieldConfigModel;


    }


    /**
     * Convert SearchEntityTypeEnum to string
     */
    public static String getSearchEntityTypeEnumTitle(Context context, SearchEntityTypeEnum entityType){
        // Maps each search entity type to its localized label from the string resources.
        String title = "";
        // Switching on a null entityType throws NullPointerException before any case is tried.
        switch (entityType){
            case CONTENT:
                title = context.getString(R.string.search_type_content);
                break;
            case CONTENT_PAGE:
                title = context.getString(R.string.search_type_content_page);
                break;
            case CONTENT_CHAPTER:
                title = context.getString(R.string.search_type_content_chapter);
                break;
            case HELPDESK:
                title = context.getString(R.string.search_type_helpdesk);
                break;
            case HELPDESK_CASE:
                title = context.getString(R.string.search_type_helpdesk_case);
                break;
            case HELPDESK_CASE_MESSAGE:
                title = context.getString(R.string.search_type_helpdesk_case_message);
                break;
            case BOOK_ANNOUNCEMENT:
                title = context.getString(R.string.search_type_book_announcement);
                break;
            case INVENTORY_FOLDER:
                title = context.getString(R.string.search_type_inventory_folder);
                break;
            case INVENTORY_ITEM:
                title = context.getString(R.string.search_type_inventory_item);
                break;
            case COLLABORATE:
                title = context.getString(R.string.search_type_collaborate);
                break;
            case COLLABORATE_TOPIC:
                title = context.getString(R.string.search_type_collaborate_topic);
                break;
            case COLLABORATE_TOPIC_MESSAGE:
                title = context.getString(R.string.search_type_collaborate_topic_message);
                break;
            case ASSESSMENT:
                title = context.getString(R.string.search_type_assessment);
                break;
            case ASSESSMENT_QUESTION:
                title = context.getString(R.string.search_type_assessment_question);
                break;
            case SURVEY:
                title = context.getString(R.string.search_type_survey);
                break;
            case SURVEY_QUESTION:
                title = context.getString(R.string.search_type_survey_question);
                break;
            case CONTACT_USER:
                title = context.getString(R.string.search_type_contact_user);
                break;
            case USER_PROFILE:
                title = context.getString(R.string.search_type_user_profile);
                break;
            case USER_PROFILE_CONFIG:
                title = context.getString(R.string.search_type_user_profile_config);
                break;
            case USER_LOCATION:
                title = context.getString(R.string.search_type_location);
                break;
            case FORUM:
                title = context.getString(R.string.search_type_forum);
                break;
            case FORUM_TOPIC:
                title = context.getString(R.string.search_type_forum_topic);
                break;
            case FORUM_TOPIC_MESSAGE:
                title = context.getString(R.string.search_type_forum_topic_message);
                break;
            case SUPPORT:
                title = context.getString(R.string.search_type_support);
                break;
            case SUPPORT_TOPIC:
                title = context.getString(R.string.search_type_support_topic);
                break;
            case SUPPORT_TOPIC_MESSAGE:
                title = context.getString(R.string.search_type_support_topic_message);
                break;
            case DIRECT_MESSAGING:
                title = context.getString(R.string.search_type_direct_messaging);
                break;
            case DIRECT_MESSAGING_TOPIC:
                title = context.getString(R.string.search_type_direct_messaging_topic);
                break;
            case DIRECT_MESSAGING_TOPIC_MESSAGE:
                title = context.getString(R.string.search_type_direct_messaging_topic_message);
                break;
            case SITE_ANNOUNCEMENT:
                title = context.getString(R.string.search_type_site_announcement);
                break;
            case BOOK:
                title = context.getString(R.string.search_type_book);
                break;
            case SITE:
                title = context.getString(R.string.search_type_site);
                break;
            // Any type not listed above uses the content-page label rather than an empty title.
            default:
                title = context.getString(R.string.search_type_content_page);
                break;
        }

        return title;
    }

    /**
     * Get intent for search result
     */
    public static Intent getIntentForSearchResult(Context context, SearchResultModelV2 result, boolean shouldOpenDownloadedContent){

        // Stays null for result types not handled below, such as HELPDESK, INVENTORY,
        // USER_LOCATION and SITE, so callers must check the returned Intent before starting it.
        Intent intent = null;
        // The result's own type is taken from the last entity reference, so the list is expected
        // to run from the outer container to the matched item itself; an empty list throws
        // IndexOutOfBoundsException.
        SearchEntityTypeEnum thisResultType = SearchEntityTypeEnum.findById(result.getEntityReferences().get(result.getEntityReferences().size() - 1).getEntityTypeId());

        if (SearchEntityTypeEnum.CONTENT == thisResultType){
            // Each id is looked up by type anywhere in the reference list; a missing type gives 0,
            // and that 0 is passed on to the target Activity.
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.CONTENT);

        } else if (SearchEntityTypeEnum.CONTENT_PAGE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int pageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTENT_PAGE);

            // When downloaded content is required, the page opens only if the book's content is
            // already in the local database; otherwise the book's store page opens instead.
            if(shouldOpenDownloadedContent){
                // The video position is multiplied by 1000 and truncated to an int, e.g. 12.5
                // becomes 12500, and the final 0 is passed where the chapter case passes
                // chapterId.
                intent = DatabaseService.isBookContentStoredInDatabase(context, bookId) ?
                        BookPageDetailActivity.makeIntent(context, bookId, pageId, (int)(result.getVideoPosition()*1000), 0) :
                        StoreDetailsActivity.makeIntent(context, bookId);
            }else {
                intent = BookPageDetailActivity.makeIntent(context, bookId, pageId, (int)(result.getVideoPosition()*1000), 0);
            }



        } else if (SearchEntityTypeEnum.CONTENT_CHAPTER == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int pageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTENT_PAGE);
            int chapterId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTENT_CHAPTER);

            intent = BookPageDetailActivity.makeIntent(context, bookId, pageId,  (int)(result.getVideoPosition()*1000), chapterId);

        } else if (SearchEntityTypeEnum.BOOK_ANNOUNCEMENT == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int announcementId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK_ANNOUNCEMENT);

            // The same announcement opens in the editor for a book author and in the read-only
            // details screen for anyone else.
            intent = DatabaseService.isBookAuthor(context, bookId) ?
                    EditAnnouncementActivity.makeIntent(context, bookId, announcementId) :
                    AnnouncementDetailsActivity.makeIntent(context, bookId, announcementId);

        } else if (SearchEntityTypeEnum.COLLABORATE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.COMMUNITY);

        } else if (SearchEntityTypeEnum.COLLABORATE_TOPIC == thisResultType){

            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int collaborateId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.COLLABORATE);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.COLLABORATE_TOPIC);

            intent = CommunityTopicDetailPagingActivity.makeIntent(context, bookId, collaborateId, topicId, 0);

        } else if (SearchEntityTypeEnum.COLLABORATE_TOPIC_MESSAGE == thisResultType){

            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int collaborateId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.COLLABORATE);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.COLLABORATE_TOPIC);
            int messageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.COLLABORATE_TOPIC_MESSAGE);

            intent = CommunityTopicMessageActivity.makeIntent(context, bookId, collaborateId, topicId, messageId, 0);

        } else if (SearchEntityTypeEnum.ASSESSMENT == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.ASSESSMENTS);

        } else if (SearchEntityTypeEnum.ASSESSMENT_QUESTION == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.ASSESSMENT_QUESTION);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.ASSESSMENTS);

        } else if (SearchEntityTypeEnum.SURVEY == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SURVEY);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.SURVEY);

        } else if (SearchEntityTypeEnum.SURVEY_QUESTION == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SURVEY);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SURVEY_QUESTION);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.SURVEY);

        } else if (SearchEntityTypeEnum.CONTACT_USER == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int userId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTACT_USER);

            intent = ContactDetailsPagingActivity.makeIntent(context, bookId, userId, 0, 0);

        } else if (SearchEntityTypeEnum.USER_PROFILE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int userId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.USER_PROFILE);

            intent = ContactDetailsActivity.makeIntent(context, bookId, userId);

        } else if (SearchEntityTypeEnum.FORUM == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.FORUM);

        } else if (SearchEntityTypeEnum.FORUM_TOPIC == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int forumId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.FORUM);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.FORUM_TOPIC);

            intent = ForumTopicDetailPagingActivity.makeIntent(context, bookId, forumId, topicId, 0);

        } else if (SearchEntityTypeEnum.FORUM_TOPIC_MESSAGE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int forumId  = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.FORUM);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.FORUM_TOPIC);
            int messageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.FORUM_TOPIC_MESSAGE);

            intent = ForumTopicMessageActivity.makeIntent(context, bookId, forumId, topicId, messageId);

        } else if (SearchEntityTypeEnum.SUPPORT == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.SUPPORT);

        } else if (SearchEntityTypeEnum.SUPPORT_TOPIC == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int supportId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SUPPORT);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SUPPORT_TOPIC);

            intent = SupportTopicDetailPagingActivity.makeIntent(context, bookId, supportId, topicId, 0);


        } else if (SearchEntityTypeEnum.SUPPORT_TOPIC_MESSAGE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int supportId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SUPPORT);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SUPPORT_TOPIC);
            int messageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.SUPPORT_TOPIC_MESSAGE);

            intent = SupportTopicMessageActivity.makeIntent(context, bookId, supportId, topicId, messageId);

        } else if (SearchEntityTypeEnum.DIRECT_MESSAGING == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);

            intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.CONTACTS);

        } else if (SearchEntityTypeEnum.DIRECT_MESSAGING_TOPIC == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int userId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTACT_USER);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.DIRECT_MESSAGING);
            getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.DIRECT_MESSAGING_TOPIC);

            intent = ContactDetailsPagingActivity.makeIntent(context, bookId, userId, 0, 0);

        } else if (SearchEntityTypeEnum.DIRECT_MESSAGING_TOPIC_MESSAGE == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            int userId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.CONTACT_USER);
            int communityId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.DIRECT_MESSAGING);
            int topicId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.DIRECT_MESSAGING_TOPIC);
            int messageId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.DIRECT_MESSAGING_TOPIC_MESSAGE);

            intent = ContactTopicMessageActivity.makeIntent(context, bookId, communityId, topicId, messageId, userId);

        }else if(SearchEntityTypeEnum.BOOK == thisResultType){
            int bookId = getEntityId(result.getEntityReferences(), SearchEntityTypeEnum.BOOK);
            // For a book result, shouldOpenDownloadedContent checks whether the book's
            // configuration is stored locally, not its content; without it the store page opens.
            if(shouldOpenDownloadedContent){
                intent = DatabaseService.isBookConfigStoredInDatabase(context, bookId) ?
                        BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.CONTENT) :
                        StoreDetailsActivity.makeIntent(context, bookId);
            }else {
                intent = BookDetailPagingActivity.makeIntent(context, bookId, BookFeatureModel.CONTENT);
            }

        }
        // Only one branch above runs, so at most one Intent is built per call.
        return intent;
    }


    /**
     * Get intent for alert result
     */
    public static Intent getIntentForAlertResult(Context context, AlertModel model){

        // Stays null for alert types with no branch below, so the caller must check it before
        // starting an Activity.
        Intent intent = null;
        // The alert's type comes from its type id; if findById yields null, no branch matches and
        // null is returned.
        AlertModelTypeEnum thisResultType = AlertModelTypeEnum.findById(model.getTypeId());


        if (AlertModelTypeEnum.COLLABORATE_COMMUNITY_MESSAGE == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int communityId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY);
            int topicId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY_TOPIC);

            // Alert references are read with the AlertEntityTypeEnum overload of getEntityId, so
            // the type ids come from the alert enum rather than the search enum.
            intent = CommunityTopicDetailPagingActivity.makeIntent(context, bookId, communityId, topicId, 0);

        } else if ( AlertModelTypeEnum.DIRECT_MESSENGING_COMMUNITY_MESSAGE == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY);
            getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY_TOPIC);
            int userId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.USER);

            intent = ContactDetailsPagingActivity.makeIntent(context, bookId, userId, 0, 0);

        } else if (AlertModelTypeEnum.SUPPORT_COMMUNITY_MESSAGE == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int communityId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY);
            int topicId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY_TOPIC);
            intent = SupportTopicDetailPagingActivity.makeIntent(context, bookId, communityId, topicId, 0);

        } else if (AlertModelTypeEnum.FORUM_COMMUNITY_MESSAGE == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int communityId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY);
            int topicId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.COMMUNITY_TOPIC);

            intent = ForumTopicDetailPagingActivity.makeIntent(context, bookId, communityId, topicId, 0);

        } else if (AlertModelTypeEnum.BOOK_USER_PROFILE_FIELD_REQUESTED == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int userId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.USER);

            // Field-requested and field-shared alerts both open ContactDetailsPagingActivity for
            // the referenced user; they differ only in the last argument, 2 here and 1 below.
            intent = ContactDetailsPagingActivity.makeIntent(context, bookId, userId, 0, 2);




        } else if (AlertModelTypeEnum.BOOK_USER_PROFILE_FIELD_SHARED == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int userId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.USER);

            intent = ContactDetailsPagingActivity.makeIntent(context, bookId, userId, 0, 1);

        } else if (AlertModelTypeEnum.BOOK_ANNOUNCEMENT == thisResultType){

            int bookId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK);
            int announcementId = getEntityId(model.getEntityReferences(), AlertEntityTypeEnum.BOOK_ANNOUNCEMENT);

            intent = AnnouncementDetailsActivity.makeIntent(context, bookId, announcementId);
        }

        // Alerts, unlike search results, never consult the local database before choosing a
        // screen.
        return intent;
    }


    public static String getSearchTypeUrl(Context context, SearchEntityTypeEnum thisEntityTypeEnum, int bookId){
        // Maps the entity type to the book feature it belongs to, loads that feature for the book
        // from the local database, and returns the feature's icon URL.
        BookFeatureModel bookFeatureModel = null;
        // Related entity types share one case group, so a topic, its messages and the parent all
        // resolve to the same feature icon.
        switch(thisEntityTypeEnum) {
            case CONTENT:
            case CONTENT_PAGE:
            case CONTENT_CHAPTER:
            // USER_LOCATION and BOOK fall in with the content types and use the CONTENT feature's
            // icon.
            case USER_LOCATION:
            case BOOK:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.CONTENT.getId(), bookId);
                break;

            case HELPDESK:
            case HELPDESK_CASE:
            case HELPDESK_CASE_MESSAGE:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.HELPDESK.getId(), bookId);
                break;
            case BOOK_ANNOUNCEMENT:
            // Book and site announcements both use the ANNOUNCEMENTS feature.
            case SITE_ANNOUNCEMENT:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.ANNOUNCEMENTS.getId(), bookId);
                break;

            case INVENTORY_FOLDER:
            case INVENTORY_ITEM:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.INVENTORY.getId(), bookId);
                break;
            case COLLABORATE:
            case COLLABORATE_TOPIC:
            case COLLABORATE_TOPIC_MESSAGE:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.COMMUNITY.getId(), bookId);
                break;
            case ASSESSMENT:
            case ASSESSMENT_QUESTION:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.ASSESSMENTS.getId(), bookId);
                break;
            case SURVEY:
            case SURVEY_QUESTION:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.SURVEY.getId(), bookId);
                break;
            case CONTACT_USER:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.CONTACTS.getId(), bookId);
                break;
            case USER_PROFILE:
            case USER_PROFILE_CONFIG:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.USER_PROFILE.getId(), bookId);
                break;
            case FORUM:
            case FORUM_TOPIC:
            case FORUM_TOPIC_MESSAGE:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.FORUM.getId(), bookId);
                break;
            case SUPPORT:
            case SUPPORT_TOPIC:
            case SUPPORT_TOPIC_MESSAGE:
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.SUPPORT.getId(), bookId);
                break;
            case DIRECT_MESSAGING:
            case DIRECT_MESSAGING_TOPIC:
            case DIRECT_MESSAGING_TOPIC_MESSAGE:
                // Direct messaging types use the CONTACTS feature, the same feature as
                // CONTACT_USER.
                bookFeatureModel = DatabaseService.getFeature(context, BookFeatureTypeEnum.CONTACTS.getId(), bookId);
                break;
            // SITE and any other unmatched type leave bookFeatureModel null, so null is returned.
            default:
                break;
        }
        // Null is returned both for unmapped types and when the book has no stored row for the
        // mapped feature.
        return bookFeatureModel!=null ? bookFeatureModel.getFeatureIconUrl() : null;
    }

    public static boolean isBookAllModelPresent(Context context, int bookid){
        // A new data manager is created on each call, so the check always reads what is stored at
        // that moment.
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        BookAllModel bookAllModel = bookAllModelDataManager.selectBookAll(bookid);
        // True only when a BookAllModel row exists for the id; the data is only checked for
        // presence, not returned.
        return bookAllModel != null;
    }

    public static List<SearchFilterModel> getSearchFiltersByType(List<SearchFilterModel> models, SearchFilterTypeEnum searchFilterTypeEnum){
        // Returns a new list in input order, holding only filters whose type id matches.
        List<SearchFilterModel> searchFilterModels = new ArrayList<>();
        for(SearchFilterModel model: models){
            // Compares the stored type id with the enum's id, so filters whose type id no enum
            // constant carries are never selected.
            if(model.getFilterTypeId() == searchFilterTypeEnum.getId()){
                searchFilterModels.add(model);
            }
        }
        return searchFilterModels;
    }


    /**
     * Returns the id of the first reference whose type matches. The result is 0 when none matches,
     * so callers cannot tell a missing reference from an id that really is 0.
     */
    public static int getEntityId(List<EntityReferenceModel> entities, SearchEntityTypeEnum searchEntity){
        int id = 0;

        // The loop stops at the first match, so if a type occurs twice, the earlier reference in
        // the list wins.
        for(EntityReferenceModel entity : entities){
            if(entity.getEntityTypeId() == searchEntity.getId()){
                id = entity.getEntityId();
                break;
            }

        }
        return id;
    }

    /**
     * Same first-match search as the SearchEntityTypeEnum overload, but compares against alert
     * entity type ids, which alert Intents use.
     */
    public static int getEntityId(List<EntityReferenceModel> entities, AlertEntityTypeEnum alertEntityTypeEnum){
        // Defaults to 0 for an absent type, as in the search overload.
        int id = 0;

        for(EntityReferenceModel entity : entities){
            if(entity.getEntityTypeId() == alertEntityTypeEnum.getId()){
                id = entity.getEntityId();
                break;
            }

        }
        return id;
    }

    public static AttachmentModel convertAttachmentToAttachmentModel(Attachment model){
        // Copies a media Attachment into a new AttachmentModel, which the URL helpers above can
        // take as input.
        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.setId(model.getId());
        attachmentModel.setTitle(model.getName());
        attachmentModel.setUrl(model.getPath());
        attachmentModel.setType(model.getType());
        attachmentModel.setUrl(model.getUri().getPath());

        ThumbnailModel thumbnailModel = new ThumbnailModel();
        thumbnailModel.setUrl("file://"+model.getVideoThumbnailPath());
        attachmentModel.setThumbnail(thumbnailModel);
        return attachmentModel;
    }
}
