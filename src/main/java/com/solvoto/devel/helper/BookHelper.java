/*
 * Builds a GetBookServicesAndContentRequest for one book from locally stored data. The session id
 * and book id are always set. Only when the stored feature list has data and features does it go
 * on to read the book config hash and the per-user state hash. It then adds, for each enabled
 * feature of a handled type, the hash of that feature's stored config. Each hash is set only when
 * its stored model exists, so the request comes back with whatever subset of hashes was found.
 */
package com.solvoto.devel.helper;

import android.content.Context;

import com.solvoto.devel.communication.book.GetBookServicesAndContentRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.library.PerUserBookInformationDataManager;
import com.solvoto.devel.model.announcements.AnnouncementSummaryListResponseHashModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookFeatureListHashModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.EnablementStateEnum;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.model.user.BookUserStateResponseHashModel;
import com.solvoto.devel.service.DatabaseService;

public class BookHelper {

    public static GetBookServicesAndContentRequest buildRequest(Context context, int bookId){

        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        GetBookServicesAndContentRequest request = new GetBookServicesAndContentRequest();
        request.setSessionId(DatabaseService.getSessionId(context));
        request.setBookId(bookId);
        // The result is dereferenced without a null check, so selectFeatures must return a model
        // object even when nothing is stored for the book.
        BookFeatureListHashModel bookFeatureListHashModel = bookAllModelDataManager.selectFeatures(bookId);

        // Without feature data this whole block is skipped, so even a stored book config or user
        // state is left out of the request.
        if(bookFeatureListHashModel.getData() != null && bookFeatureListHashModel.getData().getFeatures() != null){

                BookConfigHashModel  bookConfigHashModel = bookAllModelDataManager.selectBookConfigById(bookId);
                if(bookConfigHashModel != null){
                    request.setBookConfigHash(bookConfigHashModel.getHash());
                }
                PerUserBookInformationDataManager perUserBookInformationDataManager = new PerUserBookInformationDataManager(context);
                BookUserStateResponseHashModel bookUserStateResponseHashModel =
                        perUserBookInformationDataManager.selectPerUserBookState(bookId);
                if(bookUserStateResponseHashModel != null){
                    request.setUserStateHash(bookUserStateResponseHashModel.getHash());
                }


                // getEnabled() is compared with equals, so it must be non-null for every feature.
                // A disabled feature, or one whose type is not tested here, adds nothing. If two
                // features share a type, the later one sets the same field again.
                for(BookFeatureModel featureModel : bookFeatureListHashModel.getData().getFeatures()) {
                    if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.CONTENT) {
                        ContentConfigHashModel contentConfigHashModel = bookAllModelDataManager.selectContentConfigById(bookId);
                        if(contentConfigHashModel != null) {
                            request.setContentConfigHash(contentConfigHashModel.getHash());
                        }
                    }
                    else if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.USER_PROFILE) {
                        BookUserProfileConfigResponseHashModel bookUserProfileConfigResponseHashModel = bookAllModelDataManager.selectUserDataProfile(bookId);
                        if(bookUserProfileConfigResponseHashModel != null) {
                            request.setUserProfileConfigHash(bookUserProfileConfigResponseHashModel.getHash());
                        }
                    }
                    else if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.ANNOUNCEMENTS) {
                        AnnouncementSummaryListResponseHashModel announcementSummaryListResponseHashModel = bookAllModelDataManager.selectAnnouncement(bookId);
                        if(announcementSummaryListResponseHashModel != null) {
                            request.setAnnouncementsHash(announcementSummaryListResponseHashModel.getHash());
                        }
                    }
                    else if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.CONTENT) {
                        ContentConfigHashModel contentConfigHashModel = bookAllModelDataManager.selectContentConfigById(bookId);
                        if(contentConfigHashModel != null) {
                            request.setContentConfigHash(contentConfigHashModel.getHash());
                        }
                    }
                    else if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.COMMUNITY) {
                        // The community config hash goes into the request's collaborate config
                        // field.
                        CommunityConfigHashModel communityConfigHashModel = bookAllModelDataManager.selectCommunityConfig(bookId);
                        if(communityConfigHashModel != null) {
                            request.setCollaborateConfigHash(communityConfigHashModel.getHash());
                        }
                    }
                    else if (featureModel.getEnabled().equals(EnablementStateEnum.ENABLED) && featureModel.getTypeId() == BookFeatureModel.FORUM) {
                        // Forum config is read through its own query into a
                        // CommunityConfigHashModel, and its hash fills the forum field.
                        CommunityConfigHashModel forumConfigHashModel = bookAllModelDataManager.selectForumConfig(bookId);
                        if(forumConfigHashModel != null) {
                            request.setForumConfigHash(forumConfigHashModel.getHash());
                        }
                    }
                }

        }
        // The request is returned even when no hash was found, carrying only the session and book
        // ids.
        return request;
    }

}
