/*
 * Represents one community message: ids, a type code, three timestamps, a deleted flag, text with
 * a prefix, an author, an attachment, tag information and a list of mentions. It is parceled field
 * by field: primitives first, then strings, then the three nested Parcelables, then the mentions
 * list. The Parcel constructor reads them in that exact order.
 */
package com.solvoto.devel.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.tags.EntityTagInfoDetailsModel;
import com.solvoto.devel.model.tags.EntityTagInfoSummaryModel;

import java.util.ArrayList;

public class CommunityMessageModel implements Parcelable {

    /**
     * Values for typeId; the model stores any int and never checks it against these.
     */
    public static final int TYPE_ID_DEFAULT = 0;
    public static final int TYPE_ID_CODE = 1;
    public static final int TYPE_ID_QUOTE = 2;
    public static final int TYPE_ID_EMOTE = 3;
    public static final int TYPE_ID_EVENT = 4;

    private int id;
    private int typeId;
    /**
     * The three times are longs, parceled with writeLong and readLong so no bits are lost.
     */
    private long dateCreated;
    private long dateLastUpdated;
    private long canEditUntil;
    private boolean deleted;
    private String text;
    private String textPrefix;
    private CommunityUserHashModel author;
    private AttachmentModel attachment;
    private EntityTagInfoSummaryModel tagInfo;
    private ArrayList<CommunityMessageMentionModel> mentions;

    /**
     * Leaves mentions null until set; only the Parcel constructor creates an empty list.
     */
    public CommunityMessageModel() {
    }

    public CommunityMessageModel(Parcel source) {
        id = source.readInt();
        typeId = source.readInt();
        dateCreated = source.readLong();
        dateLastUpdated = source.readLong();
        canEditUntil = source.readLong();
        // Non-zero means deleted; writeToParcel stores 1 or 0.
        deleted = source.readInt() != 0;
        text = source.readString();
        textPrefix = source.readString();
        // Each nested object is read with a class loader, and a null written by writeParcelable
        // comes back as null.
        author = source.readParcelable(CommunityUserHashModel.class.getClassLoader());
        attachment = source.readParcelable(AttachmentModel.class.getClassLoader());
        tagInfo = source.readParcelable(EntityTagInfoDetailsModel.class.getClassLoader());

        // Created before readList because readList adds into an existing list rather than
        // returning one.
        mentions = new ArrayList<>();
        source.readList(mentions, CommunityMessageMentionModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateLastUpdated() {
        return dateLastUpdated;
    }

    public void setDateLastUpdated(long dateLastUpdated) {
        this.dateLastUpdated = dateLastUpdated;
    }

    public long getCanEditUntil() {
        return canEditUntil;
    }

    public void setCanEditUntil(long canEditUntil) {
        this.canEditUntil = canEditUntil;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextPrefix() {
        return textPrefix;
    }

    public void setTextPrefix(String textPrefix) {
        this.textPrefix = textPrefix;
    }

    public CommunityUserHashModel getAuthor() {
        return author;
    }

    public void setAuthor(CommunityUserHashModel author) {
        this.author = author;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentModel attachment) {
        this.attachment = attachment;
    }

    public EntityTagInfoSummaryModel getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(EntityTagInfoSummaryModel tagInfo) {
        this.tagInfo = tagInfo;
    }

    public ArrayList<CommunityMessageMentionModel> getMentions() {
        return mentions;
    }

    public void setMentions(ArrayList<CommunityMessageMentionModel> mentions) {
        this.mentions = mentions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: int, int, three longs, the
        // deleted flag as an int, two strings, three Parcelables, then the list.
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeLong(dateCreated);
        dest.writeLong(dateLastUpdated);
        dest.writeLong(canEditUntil);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeString(text);
        dest.writeString(textPrefix);
        // Passing flags on gives nested objects the same write flags as this one.
        dest.writeParcelable(author, flags);
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(tagInfo, flags);
        // Written untyped, so each mention carries its class tag and is rebuilt by readList.
        dest.writeList(mentions);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CommunityMessageModel createFromParcel(Parcel source) {
            return new CommunityMessageModel(source);
        }

        @Override
        public CommunityMessageModel[] newArray(int size) {
            return new CommunityMessageModel[size];
        }
    };
}
