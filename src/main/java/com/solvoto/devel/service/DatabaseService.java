/*
 * Static helpers that answer lookup and yes/no questions from book, site, tutorial, profile and
 * community data already stored on the device, plus a few that rewrite or delete that stored data.
 * Each method builds fresh data managers from the given Context, calls a select or verify method,
 * unwraps the hash-model wrapper through getData(), null-checks it and scans the lists for a
 * matching id or type. The only state shared between calls is the KnowledgeApp singleton (current
 * user id, site id, Gson instance) and whatever the data managers persist. Update methods load the
 * stored model, change it in memory, then write it back with its hash. The delete routine reads
 * each community id from its config before removing the config that holds it.
 */
package com.solvoto.devel.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvoto.devel.dataManagers.TutorialsDataManager;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.book.ContentSummaryDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.dataManagers.community.CommunityMessagesDataManager;
import com.solvoto.devel.dataManagers.community.CommunityUsersDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dataManagers.site.SiteDataManger;
import com.solvoto.devel.model.announcements.AnnouncementSummaryListResponseHashModel;
import com.solvoto.devel.model.announcements.AnnouncementSummaryModel;
import com.solvoto.devel.model.book.BookContentSummaryListModel;
import com.solvoto.devel.model.book.BookContentSummaryModel;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.EnablementStateEnum;
import com.solvoto.devel.model.book.UserProfileSectionConfigModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityConfigModel;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityMessageModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.contact.ContactsConfigHashModel;
import com.solvoto.devel.model.contact.ContactsConfigModel;
import com.solvoto.devel.model.library.LibraryBookModel;
import com.solvoto.devel.model.site.SiteFeatureListModel;
import com.solvoto.devel.model.site.SiteFeatureModel;
import com.solvoto.devel.model.site.TutorialListHashModel;
import com.solvoto.devel.model.site.TutorialListModel;
import com.solvoto.devel.model.site.TutorialModel;
import com.solvoto.devel.model.site.TutorialScopeEnum;
import com.solvoto.devel.model.tags.EntityTagInfoSummaryModel;
import com.solvoto.devel.model.user.BookUserProfileConfigModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.BookUserStateModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.model.user.UserProfileConfigInputTypeEnum;
import com.solvoto.devel.model.user.UserProfileFieldAccessEnum;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldValue;
import com.solvoto.devel.model.user.UserProfileSimpleField;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.utils.PersistentUtils;

import java.util.Calendar;
import java.util.List;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseService {

    // logs
    public final static String LOG_TAG = DatabaseService.class.getName();

    /**
     * Resolves the session of the account user currently held by the KnowledgeApp singleton, so
     * the result follows whichever account is active at call time and is whatever the session data
     * manager returns for that user id.
     */
    public static String getSessionId(Context context) {
        // get session
        LoginSessionDataManager loginSessionBll = new LoginSessionDataManager(context);

        // get session id for current user
        return loginSessionBll.getCurrentUserSessionId(KnowledgeApp.getInstance().getCurrentAccountUserId());
    }

    public static boolean isBookAuthor(Context context, int bookId) {
        // A missing per-user state, or a state without data, counts as "not author" rather than an
        // error, so callers get false before the book state has been stored.
        PerUserBookInformationDataManager perUserbookLbl = new PerUserBookInformationDataManager(context);
        BookUserStateResponseHashModel bookUserStateHash = perUserbookLbl.selectPerUserBookState(bookId);
        return bookUserStateHash != null && bookUserStateHash.getData() != null &&
            bookUserStateHash.getData().isAuthor();
    }

    public static ContactsConfigModel getContactsConfig(Context context,int bookdId){
        // Returns the unwrapped contacts config, or null when nothing is stored for the book or
        // the stored wrapper carries no data; callers must handle null.
        BookAllModelDataManager bookAllBLL = new BookAllModelDataManager(context);
        ContactsConfigHashModel contactsConfigHash = bookAllBLL.selectContactsConfig(bookdId);
        if (contactsConfigHash != null && contactsConfigHash.getData() != null)
            return contactsConfigHash.getData();
        else
            return null;
    }

    public static CommunityConfigModel getSupportConfig(Context context,int bookdId){
        // Same unwrapping as getContactsConfig, applied to the support config, which is held as a
        // CommunityConfigModel.
        BookAllModelDataManager bookAllBLL = new BookAllModelDataManager(context);
        CommunityConfigHashModel supportConfigHash = bookAllBLL.selectSupportConfig(bookdId);
        if (supportConfigHash != null && supportConfigHash.getData() != null)
            return supportConfigHash.getData();
        else
            return null;
    }

    public static BookContentSummaryModel getBookContentFromForSaleBooks(Context context,
                                                                         int bookdId) {
        // The for-sale list is keyed by the site id in the KnowledgeApp singleton, not by book, so
        // the book is found by a linear scan over that whole cached list.
        SiteDataManger siteLBL = new SiteDataManger(context);
        BookContentSummaryListModel bookContentSummaryListModel = siteLBL.selectBooksForSale(KnowledgeApp.getInstance().getSiteId());

        if (bookContentSummaryListModel != null && bookContentSummaryListModel.getBooks() != null) {
            // The first entry whose id equals bookdId wins; later duplicates are never reached.
            for (BookContentSummaryModel item : bookContentSummaryListModel.getBooks())
                if (item.getId() == bookdId) {
                    return item;
                }
            // The list exists but holds no entry with this id, which is reported the same way as
            // having no list at all.
            return null;
        } else
            return null;
    }

    /**
     * Returns this book's registration tutorials only when book-scope tutorials verify as stored
     * and the registration tutorial has not yet been viewed; otherwise null. Because an empty
     * filter result also yields null, callers never receive an empty list.
     */
    public static TutorialListModel getRegistrationTutorial(Context context, int bookdId) {

        // tutorials data manager
        TutorialsDataManager tutorialsDataManager = new TutorialsDataManager(context);

        // return tutorial if hasn't been seen
        TutorialListModel tutorialsListModel = null;

        // check tutorials for book
        if (!tutorialsDataManager.verify(TutorialScopeEnum.BOOK, bookdId)
                || tutorialsDataManager.hasViewedRegistrationTutorial(TutorialScopeEnum.BOOK, bookdId))
            return null;

        // Loaded only after both guards above pass, so a viewed or unverified book never touches
        // the tutorial data.
        TutorialListHashModel tutorialsHash = tutorialsDataManager.selectTutorial(TutorialScopeEnum.BOOK, bookdId);

        // valid hash?
        if (tutorialsHash != null && tutorialsHash.getData() != null &&
                tutorialsHash.getData().getTutorials().size() > 0) {

            // get registration tutorials
            List<TutorialModel> filteredTutorials = Func.filter(tutorialsHash.getData().getTutorials(),
                    new Predicate<TutorialModel>() {
                        @Override
                        public boolean apply(TutorialModel tutorialModel) {
                            // Exact, case-sensitive match on the entity type id; tutorials of any
                            // other type, including the feature tutorials used by
                            // getBookFeaturesTutorial, are dropped.
                            return tutorialModel.getEntityTypeId().equals("BOOK_REGISTRATION");
                        }
                    });

            // When no registration tutorial exists, tutorialsListModel stays null instead of
            // holding an empty list.
            if (filteredTutorials != null && filteredTutorials.size() > 0) {
                // create tutorial list
                tutorialsListModel = new TutorialListModel();
                tutorialsListModel.setTutorials(filteredTutorials);
            }
        }




        // Null unless a non-empty filtered list was wrapped above.
        return tutorialsListModel;
    }

    /**
     * Get Featured tutorial
     */
    public static TutorialListModel getBookFeaturesTutorial(Context context, int bookdId) {

        // tutorials data manager
        TutorialsDataManager tutorialsDataManager = new TutorialsDataManager(context);

        // return tutorial if hasn't been seen
        TutorialListModel tutorialsListModel = null;

        // check tutorials for book
        if (!tutorialsDataManager.verify(TutorialScopeEnum.BOOK, bookdId))
            return null;

        // already seen?
        if(tutorialsDataManager.hasViewedTutorial(TutorialScopeEnum.BOOK, bookdId))
            return null;

        // try to get tutorials
        TutorialListHashModel tutorialsHash = tutorialsDataManager.selectTutorial(TutorialScopeEnum.BOOK, bookdId);

        // valid hash?
        if (tutorialsHash != null && tutorialsHash.getData() != null &&
                tutorialsHash.getData().getTutorials().size() > 0) {

            // get featured tutorials
            List<TutorialModel> filteredTutorials = Func.filter(tutorialsHash.getData().getTutorials(),
                    new Predicate<TutorialModel>() {
                        @Override
                        public boolean apply(TutorialModel tutorialModel) {
                            // Keeps only feature tutorials; unlike the registration lookup, the
                            // viewed check above uses hasViewedTutorial, so the two tutorials are
                            // tracked separately.
                            return tutorialModel.getEntityTypeId().equals("BOOK_FEATURE");
                        }
                    });

            // An empty result leaves the return value null, matching getRegistrationTutorial.
            if (filteredTutorials != null && filteredTutorials.size() > 0) {
                // create tutorial list
                tutorialsListModel = new TutorialListModel();
                tutorialsListModel.setTutorials(filteredTutorials);
            }
        }
        return tutorialsListModel;
    }

    /**
     * Returns true at the first required field of the book's profile config that the user has not
     * validly answered: no stored answer, an empty answer list, a combo value outside the allowed
     * option ids, an empty string, or a null value. Optional fields are ignored. For example, a
     * required COMBO field with options 1 and 2 and a stored value of 3.0 gives intValue 3, no
     * option matches, and the method returns true.
     */
    public static boolean hasEmptyRequiredProfileFields(Context context, int bookId) {
        BookAllModelDataManager bookAllModelLBL = new BookAllModelDataManager(context);
        PerUserBookInformationDataManager perUserBookInformationBll = new PerUserBookInformationDataManager(context);

        // get user profile config
        BookUserProfileConfigResponseHashModel userProfileConfigHashModel =
                bookAllModelLBL.selectUserDataProfile(bookId);
        // Loaded once before the loops and reused for every required field.
        BookUserStateResponseHashModel bookUserStateHashModel =
                perUserBookInformationBll.selectPerUserBookState(bookId);

        // Without a stored profile config there is nothing to require, so the method falls through
        // to false.
        if (userProfileConfigHashModel != null && userProfileConfigHashModel.getData() != null) {
            // get profile config model
            BookUserProfileConfigModel bookUserProfileConfigModel = userProfileConfigHashModel.getData();

            // iterate over sections
            for (UserProfileSectionConfigModel sectionConfigModel : bookUserProfileConfigModel.getSections())

                // iterate over fields
                for (UserProfileFieldConfigModel fieldConfigModel : sectionConfigModel.getFields()) {
                    // is field required?
                    if (!fieldConfigModel.isRequired())
                        continue;

                    // When no per-user state is stored, this block is skipped for every field, so
                    // a missing state results in false, not true.
                    if (bookUserStateHashModel != null && bookUserStateHashModel.getData() != null) {
                        BookUserStateModel bookUserStateModel = bookUserStateHashModel.getData();

                        // get all fields
                        List<UserProfileFieldValue> profileFields = bookUserStateModel.getProfileFields();
                        // State exists but holds no answers at all, so any required field is
                        // unanswered and the scan can stop immediately.
                        if (profileFields.size() == 0)
                            return true;

                        // Tracks whether any stored answer carries this field's id; checked after
                        // the inner loop to catch required fields with no answer.
                        boolean foundProfileField = false;

                        // do we have an answer?
                        for (UserProfileFieldValue userProfileFieldValue : bookUserStateModel.getProfileFields()) {
                            // Answers are matched by field id; the loop does not break, so if
                            // several answers share an id, each one is checked and any bad one
                            // returns true.
                            if (userProfileFieldValue.getFieldId() == fieldConfigModel.getId()) {

                                foundProfileField = true;

                                // found result now compare
                                if (UserProfileConfigInputTypeEnum.COMBO == fieldConfigModel.getType()) {
                                    // is combo value among allowed option values
                                    Double profileFieldValue = (Double) userProfileFieldValue.getValue();
                                    // The stored combo value is expected to be a Double; it is
                                    // truncated with intValue, so 2.0 matches option id 2.
                                    boolean foundSelectValue = false;

                                    // Linear scan of the allowed options; any single match marks
                                    // the value as valid.
                                    for (UserProfileSimpleField optionsItem : fieldConfigModel.getOptions())
                                        if (optionsItem.getId() == profileFieldValue.intValue())
                                            foundSelectValue = true;

                                    // A combo value that names no configured option is treated as
                                    // unanswered.
                                    if (!foundSelectValue)
                                        return true;
                                } else {
                                    // is value empty
                                    if (userProfileFieldValue.getValue() instanceof String) {
                                        // Only String answers reach this branch; TextUtils.isEmpty
                                        // counts "" as empty, while whitespace such as " " counts
                                        // as filled.
                                        String value = userProfileFieldValue.getValue().toString();
                                        if (TextUtils.isEmpty(value))
                                            return true;
                                    } else
                                        // or not null
                                        if (userProfileFieldValue.getValue() == null)
                                            return true;
                                }
                            }
                        }

                        // no matching profile field?
                        if (!foundProfileField)
                            return true;
                    }
                }
        }
        // Reached when every required field has an acceptable answer, when there are no required
        // fields, or when config or user state is missing.
        return false;
    }

    /**
     * True as soon as any field in any section of the book's profile config has PRIVATE
     * visibility, whether or not it is required; false when no config is stored.
     */
    public static boolean hasPrivateProfileFields(Context context, int bookId) {
        BookAllModelDataManager bookAllModelLBL = new BookAllModelDataManager(context);

        // get user profile config
        BookUserProfileConfigResponseHashModel userProfileConfigHashModel =
                bookAllModelLBL.selectUserDataProfile(bookId);

        if (userProfileConfigHashModel != null && userProfileConfigHashModel.getData() != null) {
            // get profile config model
            BookUserProfileConfigModel bookUserProfileConfigModel =
                    userProfileConfigHashModel.getData();

            // iterate over sections
            for (UserProfileSectionConfigModel sectionConfigModel : bookUserProfileConfigModel.getSections())

                // iterate over fields
                for (UserProfileFieldConfigModel fieldConfigModel : sectionConfigModel.getFields()) {
                    // check visibility
                    if (fieldConfigModel.getVisibility().equals(UserProfileFieldAccessEnum.PRIVATE))
                        return true;
                }
        }
        return false;
    }

    public static CommunityTopicModel getCommunityTopic(Context context, int communityId, int topicId) {
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        // The stored community data holds topics either grouped in folders or as a flat top-level
        // list; both shapes are handled below.
        CommunityFoldersHashModel communityFoldersHashModel = communityFoldersLBL.selectById(communityId);

        // copy data
        if (communityFoldersHashModel != null && communityFoldersHashModel.getData() != null &&
                communityFoldersHashModel.getData().getFolders() != null &&
                communityFoldersHashModel.getData().getFolders().size() > 0) { // FOLDERS
            // When folders are present, only topics inside folders are searched; the top-level
            // topic list is not consulted in this branch.
            List<CommunityFolderModel> foldersList = communityFoldersHashModel.getData().getFolders();

            // iterate over folders
            for (CommunityFolderModel iFolderModel : foldersList)
                if (iFolderModel.getTopics() != null && iFolderModel.getTopics().size() > 0)

                    // iterate over topics
                    for (CommunityTopicModel iTopicModel : iFolderModel.getTopics()) {

                        // get the specific topic
                        if (iTopicModel.getId() == topicId) {
                            // The first topic with the id wins, scanning folders in stored order.
                            return iTopicModel;
                        }
                    }
        } else if (communityFoldersHashModel != null && communityFoldersHashModel.getData() != null &&
                communityFoldersHashModel.getData().getTopics() != null &&
                communityFoldersHashModel.getData().getTopics().size() > 0) {

            // Used only when the community has no non-empty folder list.
            for (CommunityTopicModel iTopicModel : communityFoldersHashModel.getData().getTopics())

                // get the specific topic
                if (iTopicModel.getId() == topicId) {
                    return iTopicModel;
                }
        }
        // Nothing stored, or no topic with this id in the branch that was searched.
        return null;
    }

    /**
     * Returns the stored top-level topic list itself, which may be empty, not the topics held
     * inside folders; null when nothing is stored.
     */
    public static List<CommunityTopicModel> getCommunityTopics(Context context, int communityId) {
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        CommunityFoldersHashModel communityFoldersHashModel = communityFoldersLBL.selectById(communityId);

        if (communityFoldersHashModel != null && communityFoldersHashModel.getData() != null &&
                communityFoldersHashModel.getData().getTopics() != null) {
            return communityFoldersHashModel.getData().getTopics();
        } else
            return null;
    }

    /**
     * Only topics inside folders are searched, so a community without folders always yields false.
     */
    public static boolean userIsTopicOwner(Context context, int communityId, int topicId, int userId) {
        boolean userIsOwner = false;
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        CommunityFoldersHashModel communityFoldersHashModel = communityFoldersLBL.selectById(communityId);

        // copy data
        if (communityFoldersHashModel != null && communityFoldersHashModel.getData() != null &&
                communityFoldersHashModel.getData().getFolders() != null &&
                communityFoldersHashModel.getData().getFolders().size() > 0) { // FOLDERS
            List<CommunityFolderModel> foldersList = communityFoldersHashModel.getData().getFolders();

            // iterate over folders
            for (CommunityFolderModel iFolderModel : foldersList)
                if (iFolderModel.getTopics() != null && iFolderModel.getTopics().size() > 0)

                    // iterate over topics
                    for (CommunityTopicModel iTopicModel : iFolderModel.getTopics()) {

                        // get the specific topic
                        if (iTopicModel.getId() == topicId) {
                            // Ownership is decided by owner id; a topic with no owner counts as
                            // not owned.
                            if (iTopicModel.getOwner() != null && iTopicModel.getOwner().getId() == userId)
                                userIsOwner = true;

                            // Returns at the first topic with a matching id, whatever its owner,
                            // so later topics with the same id are never examined.
                            return userIsOwner;
                        }
                    }
        }
        return userIsOwner;
    }

    public static CommunityUserModel getUserInCommunity(Context context, int communityId, int userId) {
        CommunityUsersDataManager communityUsersLBL = new CommunityUsersDataManager(context);
        CommunityUserHashModel communityUserHashModel = communityUsersLBL.selectUserById(communityId, userId);
        // Null when no user record is stored; otherwise the unwrapped data, which can itself be
        // null.
        return communityUserHashModel != null ? communityUserHashModel.getData() : null;
    }

    public static CommunityFolderModel getCommunityFolderModelForTopic(Context context, int targetCommunityId, int targetTopicId) {
        // LBL
        CommunityFoldersDataManager communityFoldersLBL =
                new CommunityFoldersDataManager(context);

        // get folders
        CommunityFoldersHashModel targetCommunityFolderHashModel =
                communityFoldersLBL.selectById(targetCommunityId);

        // folder model
        if (targetCommunityFolderHashModel != null && targetCommunityFolderHashModel.getData() != null) {
            // Folder and topic lists are iterated without null checks here, so the stored data
            // must contain both for this lookup to run.
            List<CommunityFolderModel> folderModels = targetCommunityFolderHashModel.getData().getFolders();

            // iterate over data
            for (CommunityFolderModel iFolderModel : folderModels) {

                // iterate over topics of folder
                for (CommunityTopicModel iCommunityTopicModel : iFolderModel.getTopics()) {

                    // Returns the first folder, in stored order, that contains a topic with this
                    // id.
                    if (iCommunityTopicModel.getId() == targetTopicId)
                        return iFolderModel;
                }
            }
        }
        return null;
    }

    public static CommunityFolderModel getCommunityFolder(Context context, int targetCommunityId, int targetFolderId) {
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        CommunityFoldersHashModel communityFolderHashModel = communityFoldersLBL.selectById(targetCommunityId);
        // Folders are matched by their own id within the given community; null when the community
        // or the folder is not stored.
        if (communityFolderHashModel != null && communityFolderHashModel.getData() != null) {
            List<CommunityFolderModel> folders = communityFolderHashModel.getData().getFolders();
            for (CommunityFolderModel folder : folders) {
                if (folder.getId() == targetFolderId)
                    return folder;
            }
        }
        return null;
    }

    public static CommunityMessageModel getLatestCommunityMessage(Context context, int targetCommunityId, int targetTopicId) {
        CommunityMessagesDataManager communityMessagesLBL = new CommunityMessagesDataManager(context);
        // The stored messages for one topic; the loop below picks the one most recently updated.
        List<CommunityMessageModel> messages = communityMessagesLBL.selectCommunityMessages(targetCommunityId, targetTopicId);

        CommunityMessageModel mostRecentMessage = null;
        for (CommunityMessageModel message : messages) {
            // The first message seeds the result; on that pass it is compared with itself, which
            // never counts as later.
            if (mostRecentMessage == null)
                mostRecentMessage = message;

            // Both timestamps are wrapped in Calendar only to compare them; the comparison is
            // equivalent to comparing the raw millisecond values.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(message.getDateLastUpdated());

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(mostRecentMessage.getDateLastUpdated());

            // Strictly later replaces the current pick, so ties keep the earlier message in list
            // order. For timestamps 100, 300 and 300, the second message is returned.
            if (cal1.after(cal2)) {
                mostRecentMessage = message;
            }
        }
        // Null when the topic has no stored messages.
        return mostRecentMessage;
    }

    // get data profile field config based on field id
    public static UserProfileFieldConfigModel getFieldConfigModel(Context context, int targetBookId, int targetFieldId) {
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        BookUserProfileConfigResponseHashModel userProfileConfigResponseHashModel = bookAllModelDataManager.selectUserDataProfile(targetBookId);

        // Fields are searched across all sections of the book's profile config; the first field
        // with the id is returned, or null when the config is missing or no field matches.
        if (userProfileConfigResponseHashModel != null && userProfileConfigResponseHashModel.getData() != null) {
            List<UserProfileSectionConfigModel> sectionConfigModels = userProfileConfigResponseHashModel.getData().getSections();

            for (UserProfileSectionConfigModel section : sectionConfigModels) {
                for (UserProfileFieldConfigModel fieldConfigModel : section.getFields()) {
                    if (fieldConfigModel.getId() == targetFieldId)
                        return fieldConfigModel;
                }
            }
        }
        return null;
    }

    /**
     * Here feature is a feature type id and book is the book id passed to selectFeatures.
     */
    public static BookFeatureModel getFeature(Context context, int feature, int book) {
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        BookFeatureListHashModel bookFeatureListHashModel = bookAllModelDataManager.selectFeatures(book);
        if (bookFeatureListHashModel != null && bookFeatureListHashModel.getData() != null) {
            List<BookFeatureModel> bookFeatureModelList = bookFeatureListHashModel.getData().getFeatures();
            for (BookFeatureModel bookFeatureModel : bookFeatureModelList) {
                // A feature that exists but is not ENABLED is skipped, so a disabled feature
                // returns null just like a missing one.
                if (bookFeatureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && bookFeatureModel.getTypeId() == feature) {
                    return bookFeatureModel;
                }
            }
        }

        return null;
    }

    public static AnnouncementSummaryModel getAnnouncement(Context context, int book, int id) {
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        // All stored announcement summaries for the book are loaded and scanned for the id; null
        // when none matches.
        AnnouncementSummaryListResponseHashModel announcementSummaryListResponseHashModel = bookAllModelDataManager.selectAnnouncement(book);
        if (announcementSummaryListResponseHashModel != null && announcementSummaryListResponseHashModel.getData() != null) {
            List<AnnouncementSummaryModel> announcements = announcementSummaryListResponseHashModel.getData().getAnnouncements();
            for (AnnouncementSummaryModel announcementSummaryModel : announcements) {
                if (announcementSummaryModel.getId() == id) {
                    return announcementSummaryModel;
                }
            }
        }

        return null;
    }

    /**
     * Site features come from PersistentUtils rather than a data manager, and enablement is
     * compared by numeric state id against ENABLED.getId().
     */
    public static boolean isSiteFeatureEnabled(Context context, int siteFeatureType) {
        SiteFeatureListModel siteFeatures = PersistentUtils.getSiteFeatures(context);
        if (siteFeatures != null && siteFeatures.getFeatures() != null) {
            for (SiteFeatureModel siteFeatureModel : siteFeatures.getFeatures()) {
                if (siteFeatureModel.getEnablementStateId() == EnablementStateEnum.ENABLED.getId() && siteFeatureModel.getTypeId() == siteFeatureType) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same rule as getFeature, but as a boolean: true only when an ENABLED entry with this type id
     * exists for the book id passed as entity.
     */
    public static boolean isFeatureEnabled(Context context, int entity, int feature) {
        BookAllModelDataManager bookAllModel = new BookAllModelDataManager(context);
        BookFeatureListHashModel bookFeatureListHashModel = bookAllModel.selectFeatures(entity);
        if (bookFeatureListHashModel != null && bookFeatureListHashModel.getData() != null && bookFeatureListHashModel.getData().getFeatures() != null) {
            List<BookFeatureModel> bookFeatureModelList = bookFeatureListHashModel.getData().getFeatures();
            for (BookFeatureModel bookFeatureModel : bookFeatureModelList) {
                if (bookFeatureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && bookFeatureModel.getTypeId() == feature) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
     * get the tab position of the selected tab using type id
     */
    public static int getFeatureTabPosition(Context context, int entity, int feature) {
        // The tab position is the index of the feature among ENABLED features, in stored order.
        // For stored features [type 1 enabled, type 2 disabled, type 3 enabled], feature 3 gives
        // position 1.
        BookAllModelDataManager bookAllModel = new BookAllModelDataManager(context);
        BookFeatureListHashModel bookFeatureListHashModel = bookAllModel.selectFeatures(entity);
        if (bookFeatureListHashModel != null && bookFeatureListHashModel.getData() != null && bookFeatureListHashModel.getData().getFeatures() != null) {
            List<BookFeatureModel> enabledFeatures = Func.filter(bookFeatureListHashModel.getData().getFeatures(), new Predicate<BookFeatureModel>() {
                @Override
                public boolean apply(BookFeatureModel bookFeatureModel) {
                    // Entries with no enablement state are treated as disabled rather than
                    // failing.
                    return bookFeatureModel.getEnabled() != null && bookFeatureModel.getEnabled().equals(EnablementStateEnum.ENABLED);
                }
            });
            // The index counts only enabled features, so disabled ones take no tab slot.
            for (int i = 0; i < enabledFeatures.size(); i++) {
                BookFeatureModel bookFeatureModel = enabledFeatures.get(i);
                if (bookFeatureModel.getTypeId() == (feature))
                    return i;
            }
        }

        // Used both when nothing is stored and when the feature is not enabled, so the result
        // cannot be told apart from a real first tab.
        return 0;
    }

    /*
     * get the enabled feature at the given tab position
     */
    public static BookFeatureModel getFeatureFromPosition(Context context, int entity, int featureId) {
        // The reverse of getFeatureTabPosition: featureId is used as a position in the list of
        // ENABLED features. With the same list as above, featureId 1 returns the type 3 feature.
        BookAllModelDataManager bookAllModel = new BookAllModelDataManager(context);
        BookFeatureListHashModel bookFeatureListHashModel = bookAllModel.selectFeatures(entity);
        if (bookFeatureListHashModel != null && bookFeatureListHashModel.getData() != null && bookFeatureListHashModel.getData().getFeatures() != null) {
            List<BookFeatureModel> enabledFeatures = Func.filter(bookFeatureListHashModel.getData().getFeatures(), new Predicate<BookFeatureModel>() {
                @Override
                public boolean apply(BookFeatureModel bookFeatureModel) {
                    return bookFeatureModel.getEnabled() != null && bookFeatureModel.getEnabled().equals(EnablementStateEnum.ENABLED);
                }
            });
            // Returns the entry at index featureId; a negative value or one past the end of the
            // list leaves the loop without a match and returns null.
            for (int i = 0; i < enabledFeatures.size(); i++) {
                BookFeatureModel bookFeatureModel = enabledFeatures.get(i);
                if (i == featureId) {
                    return bookFeatureModel;
                }
            }
        }

        return null;
    }

    public static boolean isBookConfigStoredInDatabase(Context context, int bookId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        // Delegates directly to the data manager's check for a stored book config.
        return bookAllBll.verifyBookConfig(bookId);
    }

    public static boolean isBookForSaleStoredInDatabase(Context context, int bookId) {
        SiteDataManger siteLBL = new SiteDataManger(context);
        // Same scan as getBookContentFromForSaleBooks, reduced to a yes/no answer.
        BookContentSummaryListModel bookContentSummaryListModel = siteLBL.selectBooksForSale(KnowledgeApp.getInstance().getSiteId());
        if (bookContentSummaryListModel != null && bookContentSummaryListModel.getBooks() != null) {
            for (BookContentSummaryModel bookContentSummaryItem : bookContentSummaryListModel.getBooks()) {
                if (bookContentSummaryItem.getId() == bookId) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isBookContentStoredInDatabase(Context context, int bookId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        // Content is keyed by the content config's own id, not the book id, so the config must be
        // read first before verifyContent can be asked.
        ContentConfigHashModel contentConfigHashModel = bookAllBll.selectContentConfigById(bookId);
        if (contentConfigHashModel != null && contentConfigHashModel.getData() != null) {
            return bookAllBll.verifyContent(contentConfigHashModel.getData().getId());
        } else {
            // Without a stored content config there is no content id to check.
            return false;
        }
    }

    public static boolean isCommunityTopicStoredInDatabase(Context context, int bookId, int communityId, int topicId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        // The topic lookup runs before the config check and searches folder topics first, as
        // getCommunityTopic does.
        CommunityTopicModel communityTopicModel = getCommunityTopic(context, communityId, topicId);
        // True only when both the community config and the topic are stored.
        return bookAllBll.verifyCommunityConfig(bookId) && communityTopicModel != null;
    }

    public static boolean isForumTopicStoredInDatabase(Context context, int bookId, int communityId, int topicId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        CommunityTopicModel communityTopicModel = getCommunityTopic(context, communityId, topicId);
        // Same as the community check, but requires a stored forum config.
        return bookAllBll.verifyForumConfig(bookId) && communityTopicModel != null;
    }

    public static boolean isSupportTopicStoredInDatabase(Context context, int bookId, int communityId, int topicId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        CommunityTopicModel communityTopicModel = getCommunityTopic(context, communityId, topicId);
        // Same as the community check, but requires a stored support config.
        return bookAllBll.verifySupportConfig(bookId) && communityTopicModel != null;
    }

    public static boolean isContactConfigStoredInDatabase(Context context, int bookId) {
        BookAllModelDataManager bookAllBll = new BookAllModelDataManager(context);
        // Delegates directly to the data manager's contacts config check.
        return bookAllBll.verifyContactsConfig(bookId);
    }

    /**
     * Deletes everything stored for one book. For the community, forum and support configs, the
     * community id is read from the config first, then that community's users, messages and
     * folders are removed, and only then the config itself, since the id is no longer readable
     * once the config is gone. The other parts are removed when they verify as stored; contacts,
     * features, book config and content config are deleted without a check.
     */
    public static void deleteBookRelatedDataFromDB(Context context, BookAllModelDataManager bookAllDataManager, LibraryBookModel dbBook) {
        int bookId = dbBook.getId();

        if (bookAllDataManager.verifyCommunityConfig(bookId)) {
            // The config is selected again here and on the next line; when a verified config has
            // no data, its community children are left and only the config is deleted.
            if (bookAllDataManager.selectCommunityConfig(bookId).getData() != null) {
                int communityId = bookAllDataManager.selectCommunityConfig(bookId).getData().getCommunityId();

                // 1) community users
                CommunityUsersDataManager communityUsersDataManager = new CommunityUsersDataManager(context);
                // Users, messages and folders are removed by community id, so these deletions
                // depend on the id read just above.
                communityUsersDataManager.deleteAllUsers(communityId);

                // 2) messages
                CommunityMessagesDataManager communityMessagesDataManager = new CommunityMessagesDataManager(context);
                communityMessagesDataManager.deleteAllCommunityMessages(communityId);

                // 3) folders (and topics)
                CommunityFoldersDataManager communityFoldersDataManager = new CommunityFoldersDataManager(context);
                communityFoldersDataManager.delete(communityId);
            }
            // 4) community model
            bookAllDataManager.deleteCommunityConfig(bookId);
        }

        if (bookAllDataManager.verifyForumConfig(bookId)) {
            // The forum config holds its own community id, cleared the same way as the community
            // config above.
            if (bookAllDataManager.selectForumConfig(bookId).getData() != null) {
                int communityId = bookAllDataManager.selectForumConfig(bookId).getData().getCommunityId();

                // 1) community users
                CommunityUsersDataManager communityUsersDataManager = new CommunityUsersDataManager(context);
                communityUsersDataManager.deleteAllUsers(communityId);

                // 2) messages
                CommunityMessagesDataManager communityMessagesDataManager = new CommunityMessagesDataManager(context);
                communityMessagesDataManager.deleteAllCommunityMessages(communityId);

                // 3) folders (and topics)
                CommunityFoldersDataManager communityFoldersDataManager = new CommunityFoldersDataManager(context);
                communityFoldersDataManager.delete(communityId);
            }
            // 4) forum model
            bookAllDataManager.deleteForumConfig(bookId);
        }

        if (bookAllDataManager.verifySupportConfig(bookId)) {
            // The support config holds its own community id, cleared the same way as the community
            // config above.
            if (bookAllDataManager.selectSupportConfig(bookId).getData() != null) {
                int communityId = bookAllDataManager.selectSupportConfig(bookId).getData().getCommunityId();

                // 1) community users
                CommunityUsersDataManager communityUsersDataManager = new CommunityUsersDataManager(context);
                communityUsersDataManager.deleteAllUsers(communityId);

                // 2) messages
                CommunityMessagesDataManager communityMessagesDataManager = new CommunityMessagesDataManager(context);
                communityMessagesDataManager.deleteAllCommunityMessages(communityId);

                // 3) folders (and topics)
                CommunityFoldersDataManager communityFoldersDataManager = new CommunityFoldersDataManager(context);
                communityFoldersDataManager.delete(communityId);
            }
            // 4) support model
            bookAllDataManager.deleteSupportConfig(bookId);
        }

        if (bookAllDataManager.verifyContactsConfig(bookId)) {
            // The contacts config nests its community config one level deeper, and both levels
            // must be present before a community id can be read.
            if (bookAllDataManager.selectContactsConfig(bookId).getData() != null && bookAllDataManager.selectContactsConfig(bookId).getData().getCommunityConfig() != null) {
                int communityId = bookAllDataManager.selectContactsConfig(bookId).getData().getCommunityConfig().getCommunityId();

                // 1) messages
                CommunityMessagesDataManager communityMessagesDataManager = new CommunityMessagesDataManager(context);
                // For contacts, only the messages are removed; no users or folders are cleared for
                // this community.
                communityMessagesDataManager.deleteAllCommunityMessages(communityId);
            }
            // 2) contacts model
            bookAllDataManager.deleteContactsConfig(bookId);
        }

        if (bookAllDataManager.verifyAnnouncement(bookId)) {
            // announcements
            bookAllDataManager.deleteAnnouncements(bookId);
        }

        if (bookAllDataManager.verifyAssessmentConfig(bookId)) {
            // assessment config
            bookAllDataManager.deleteAssessmentConfig(bookId);
        }

        if (bookAllDataManager.verifyAssessmentProgress(bookId)) {
            // assessment progress
            bookAllDataManager.deleteAssessmentProgress(bookId);
        }

        if (bookAllDataManager.verifyBookPoster(bookId)) {
            // poster
            bookAllDataManager.deletePoster(bookId);
        }

        //contacts
        bookAllDataManager.deleteContacts(bookId);

        // Checked again after the earlier deletions; the forum config is deleted here only if it
        // still verifies.
        if (bookAllDataManager.verifyForumConfig(bookId)) {
            // forum model
            bookAllDataManager.deleteForumConfig(bookId);
        }

        if (bookAllDataManager.verifySurveyConfig(bookId)) {
            // surveys
            bookAllDataManager.deleteSurveyConfig(bookId);
        }

        if (bookAllDataManager.verifySurveyProgress(bookId)) {
            // surveys progress
            bookAllDataManager.deleteSurveyProgress(bookId);
        }

        if (bookAllDataManager.verifyUserDataProfile(bookId)) {
            // user data profile
            bookAllDataManager.deleteUserDataProfile(bookId);
        }

        // data features
        bookAllDataManager.deleteFeatures(bookId);

        // book model
        bookAllDataManager.deleteBookConfig(bookId);

        // book content data
        if (dbBook.getContentConfig() != null && dbBook.getContentConfig().getData() != null) {
            // Content is deleted by the content config id taken from the passed dbBook object, not
            // from the database, so it still works after the content config is removed below.
            ContentSummaryDataManager contentSummaryDataManager = new ContentSummaryDataManager(context);
            contentSummaryDataManager.deleteBookContent(dbBook.getContentConfig().getData().getId());
        }

        // content config
        bookAllDataManager.deleteContentConfig(bookId);
    }

    /**
     * The incoming JSON is a community folders payload. Without a modified topic, the whole
     * payload replaces the stored community. With one, the stored model is loaded, the top-level
     * topic with the same id is replaced, and the model is written back. Topic copies inside
     * folders are not updated by this path.
     */
    public static void updateModifiedCommunityTopic(Context context, int communityId, String json) {
        CommunityFoldersHashModel communityFoldersHashModel = KnowledgeApp.getInstance().getGsonInstance().fromJson(json, CommunityFoldersHashModel.class);
        // getData() is dereferenced directly, so the JSON must carry a data object.
        CommunityTopicModel modifiedTopic = communityFoldersHashModel.getData().getModifiedTopic();
        // If there is no modified topic in the hash. Then insert the entire topic collection into the database
        if (modifiedTopic == null) {
            JsonDatabaseService.insertCommunityJson(context, json, communityId);
        }
        // If there is a modified topic. Then update the specific topic being changed in the database.
        else {
            // The data manager is created here because both the read below and the write in the
            // try block use it.
            CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
            CommunityFoldersHashModel foldersHashModel = communityFoldersLBL.selectById(communityId);
            if (foldersHashModel != null && foldersHashModel.getData() != null &&
                    foldersHashModel.getData().getTopics() != null) {
                // -1 means "not found"; the loop does not break, so if ids repeat, the last match
                // is replaced.
                int topicIndexToUpdate = -1;
                for (int i = 0; i < foldersHashModel.getData().getTopics().size(); i++) {
                    CommunityTopicModel communityTopicModel = foldersHashModel.getData().getTopics().get(i);
                    if (communityTopicModel.getId() == modifiedTopic.getId()) {
                        topicIndexToUpdate = i;
                    }
                }
                // When no stored topic matches, the model is written back unchanged.
                if (topicIndexToUpdate > -1)
                    foldersHashModel.getData().getTopics().set(topicIndexToUpdate, modifiedTopic);
            }
            try {
                // Serialized with a plain Gson instance; the hash and data parts are then split
                // out as strings, and org.json returns the nested data object as its JSON text.
                String newJson = new Gson().toJson(foldersHashModel);
                JSONObject obj = new JSONObject(newJson);
                // Requires the serialized model to have "hash" and "data" keys; a missing key
                // throws JSONException, which is logged and the write skipped.
                communityFoldersLBL.update(communityId, obj.getString("hash"), obj.getString("data"));
            } catch (JSONException ex) {
                LogUtils.e(LOG_TAG, ex.getMessage());
            }
        }
    }

    /**
     * Finds the stored message by community, topic and the tag's entity id. The stored canTag flag
     * is copied into the incoming tagInfo before it replaces the old tag info, so that flag is
     * preserved while the rest comes from the caller. The caller's tagInfo object is modified. If
     * no message is stored, nothing happens.
     */
    public static void updateCommunityMessage(Context context, int communityId, int topicId, EntityTagInfoSummaryModel tagInfo) {
        CommunityMessagesDataManager communityMessagesDataManager = new CommunityMessagesDataManager(context);
        CommunityMessageModel communityMessageModel = communityMessagesDataManager.selectCommunityMessage(communityId, topicId, tagInfo.getEntityId());
        if (communityMessageModel != null) {
            tagInfo.setCanTag(communityMessageModel.getTagInfo().isCanTag());
            communityMessageModel.setTagInfo(tagInfo);
            // The whole message is re-serialized and stored under the same community, topic and
            // entity id.
            communityMessagesDataManager.updateCommunityMessage(communityId, topicId, tagInfo.getEntityId(), new Gson().toJson(communityMessageModel));
        }
    }

    /**
     * Adds one to the unread count of the topic wherever it is stored: once in each folder
     * containing it, and once in the top-level list. An unread count of 2 becomes 3 in every copy.
     * The model is then written back with its existing hash. The guard requires a folder list,
     * while the top-level list is optional.
     */
    public static void updateCommunityUnreadMessagesForTopic(Context context, int communityId, int topicId) {
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        CommunityFoldersHashModel model = communityFoldersLBL.selectById(communityId);
        if (model != null && model.getData() != null && model.getData().getFolders() != null) {
            for (CommunityFolderModel folder : model.getData().getFolders()) {
                // break leaves only the topic loop of the current folder, so the remaining folders
                // are still scanned.
                for (CommunityTopicModel topic : folder.getTopics()) {
                    if (topic.getId() == topicId) {
                        topic.getUserState().setUnreadCount(topic.getUserState().getUnreadCount() + 1);
                        break;
                    }
                }
            }

            // This if guards the whole loop below, so a missing top-level list is skipped instead
            // of iterated.
            if (model.getData().getTopics() != null)
            for (CommunityTopicModel topic : model.getData().getTopics()) {
                if (topic.getId() == topicId) {
                    topic.getUserState().setUnreadCount(topic.getUserState().getUnreadCount() + 1);
                    break;
                }
            }
            // Only the data is re-serialized; the stored hash is written back unchanged.
            communityFoldersLBL.update(communityId, model.getHash(), new Gson().toJson(model.getData()));
        }
    }

    public static void clearCommunityUnreadMessagesForTopic(Context context, int communityId, int topicId) {
        CommunityFoldersDataManager communityFoldersLBL = new CommunityFoldersDataManager(context);
        // Mirrors the increment above, but sets the count to zero instead of adding one.
        CommunityFoldersHashModel model = communityFoldersLBL.selectById(communityId);
        if (model != null && model.getData() != null && model.getData().getTopics() != null) {
            // The guard checks the top-level topics; the folders are walked only when stored. Both
            // copies are set to zero for the same reason as in the increment.
            if (model.getData().getFolders() != null)
            for (CommunityFolderModel folder : model.getData().getFolders()) {
                for (CommunityTopicModel topic : folder.getTopics()) {
                    if (topic.getId() == topicId) {
                        topic.getUserState().setUnreadCount(0);
                        break;
                    }
                }
            }

            for (CommunityTopicModel topic : model.getData().getTopics()) {
                if (topic.getId() == topicId) {
                    topic.getUserState().setUnreadCount(0);
                    break;
                }
            }

            // As in the increment, only the data is re-serialized and the stored hash is written
            // back unchanged.
            communityFoldersLBL.update(communityId, model.getHash(), new Gson().toJson(model.getData()));
        }
    }
}
