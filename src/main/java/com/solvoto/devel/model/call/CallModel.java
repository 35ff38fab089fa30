/*
 * Describes one call, with its id, community ids, optional ring duration, host and target users,
 * creation and start times, away-message attachment and status, and moves it across Parcel
 * boundaries. The Parcel constructor and writeToParcel use an order that differs from the field
 * declarations: the four ints, then ring duration, both dates, the two users, the attachment and
 * the status. A new field must be added at the same position in both methods, or every field after
 * it is misread. The nested users, attachment and status are parcelled through their own CREATORs.
 */
package com.solvoto.devel.model.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.session.UserSummaryModel;

public class CallModel implements Parcelable {

    private int id;
    private int communityId;
    private int communityTypeId;
    private int communityTopicId;
    /**
     * Boxed so that an absent ring duration can be told apart from zero.
     */
    private Integer ringDuration;
    private UserSummaryModel hostUser;
    private UserSummaryModel targetUser;
    private long createDate;
    private long startDate;
    private AttachmentModel awayMessageAttachment;
    /**
     * Stored as the enum, which parcels itself by ordinal as shown in CallStatusEnum.
     */
    private CallStatusEnum statusId;

    public CallModel(Parcel in) {
        id = in.readInt();
        communityId = in.readInt();
        communityTypeId = in.readInt();
        communityTopicId = in.readInt();
        // Read with readValue, so a missing ring duration comes back as null.
        ringDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        // The dates are read before the users because writeToParcel writes them there, not in
        // declaration order.
        createDate = in.readLong();
        startDate = in.readLong();
        hostUser = in.readParcelable(UserSummaryModel.class.getClassLoader());
        targetUser = in.readParcelable(UserSummaryModel.class.getClassLoader());
        awayMessageAttachment = in.readParcelable(AttachmentModel.class.getClassLoader());
        // A status written as null comes back as null, and otherwise the enum's CREATOR decodes
        // its ordinal.
        statusId = in.readParcelable(CallStatusEnum.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommunityId() {
        return communityId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public int getCommunityTypeId() {
        return communityTypeId;
    }

    public void setCommunityTypeId(int communityTypeId) {
        this.communityTypeId = communityTypeId;
    }

    public int getCommunityTopicId() {
        return communityTopicId;
    }

    public void setCommunityTopicId(int communityTopicId) {
        this.communityTopicId = communityTopicId;
    }

    public Integer getRingDuration() {
        return ringDuration;
    }

    public void setRingDuration(Integer ringDuration) {
        this.ringDuration = ringDuration;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public UserSummaryModel getHostUser() {
        return hostUser;
    }

    public void setHostUser(UserSummaryModel hostUser) {
        this.hostUser = hostUser;
    }

    public UserSummaryModel getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(UserSummaryModel targetUser) {
        this.targetUser = targetUser;
    }

    public AttachmentModel getAwayMessageAttachment() {
        return awayMessageAttachment;
    }

    public void setAwayMessageAttachment(AttachmentModel awayMessageAttachment) {
        this.awayMessageAttachment = awayMessageAttachment;
    }

    public CallStatusEnum getStatusId() {
        return statusId;
    }

    public void setStatusId(CallStatusEnum statusId) {
        this.statusId = statusId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(communityId);
        dest.writeInt(communityTypeId);
        dest.writeInt(communityTopicId);
        // writeValue tags the value with its type, so a null ring duration round-trips as null,
        // whereas writeInt would throw on unboxing null.
        dest.writeValue(ringDuration);
        dest.writeLong(createDate);
        dest.writeLong(startDate);
        // The nested Parcelables come after the dates, and each one writes a null marker when its
        // field is null, which readParcelable turns back into null.
        dest.writeParcelable(hostUser, flags);
        dest.writeParcelable(targetUser, flags);
        dest.writeParcelable(awayMessageAttachment, flags);
        dest.writeParcelable(statusId, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CallModel createFromParcel(Parcel in) {
            return new CallModel(in);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };

}
