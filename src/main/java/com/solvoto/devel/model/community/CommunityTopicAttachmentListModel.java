/*
 * Holds a page of topic attachments and a flag for whether more exist, parceled as the flag
 * followed by a typed list.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicAttachmentListModel implements Parcelable {
    private boolean hasMore;
    private List<CommunityTopicAttachmentModel> attachments;

    /**
     * attachments stays null until setAttachments is called.
     */
    public CommunityTopicAttachmentListModel() { }

    /**
     * Protected rather than private, so a subclass can call it; CREATOR uses it when unparceling.
     */
    protected CommunityTopicAttachmentListModel(Parcel in) {
        hasMore = in.readInt() != 0;

        attachments = new ArrayList<>();
        // Elements are rebuilt through CommunityTopicAttachmentModel.CREATOR, so writeTypedList
        // must have been given that same type.
        in.readTypedList(attachments, CommunityTopicAttachmentModel.CREATOR);
    }

    public List<CommunityTopicAttachmentModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<CommunityTopicAttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag must come before the list, matching the constructor's read order.
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeTypedList(attachments);
    }

    public static final Creator<CommunityTopicAttachmentListModel> CREATOR = new Creator<CommunityTopicAttachmentListModel>() {
        @Override
        public CommunityTopicAttachmentListModel createFromParcel(Parcel in) {
            return new CommunityTopicAttachmentListModel(in);
        }

        @Override
        public CommunityTopicAttachmentListModel[] newArray(int size) {
            return new CommunityTopicAttachmentListModel[size];
        }
    };
}
