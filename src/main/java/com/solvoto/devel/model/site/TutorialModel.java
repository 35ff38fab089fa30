/*
 * Parcelable tutorial page: writeToParcel writes id, entity type, feature type, header, text and
 * then the attachment, and the Parcel constructor reads them back in that order; the nested
 * AttachmentModel is parcelled as well.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

/**
 * One tutorial page: id, entity type id (for example BOOK_REGISTRATION or BOOK_FEATURE), the book
 * feature type id for a feature tutorial, header, text and an optional image or video attachment.
 */
public class TutorialModel implements Parcelable {
    private int id;
    private String entityTypeId;
    private int featureTypeId;
    private String textHeader;
    private String text;
    private AttachmentModel attachment;

    public TutorialModel() {
    }

    protected TutorialModel(Parcel in) {
        id = in.readInt();
        entityTypeId = in.readString();
        featureTypeId = in.readInt();
        textHeader = in.readString();
        text = in.readString();
        // readParcelable needs a class loader that can find AttachmentModel; for a null that was
        // written it returns null, so the attachment stays optional after the round trip.
        attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public int getFeatureTypeId() {
        return featureTypeId;
    }

    public String getTextHeader() {
        return textHeader;
    }

    public String getText() {
        return text;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(entityTypeId);
        dest.writeInt(featureTypeId);
        dest.writeString(textHeader);
        dest.writeString(text);
        // writeParcelable records the attachment's class name before its contents, which lets the
        // constructor rebuild it with readParcelable; passing flags on keeps the caller's write
        // flags for the nested object.
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<TutorialModel> CREATOR = new Creator<TutorialModel>() {
        @Override
        public TutorialModel createFromParcel(Parcel in) {
            return new TutorialModel(in);
        }

        @Override
        public TutorialModel[] newArray(int size) {
            return new TutorialModel[size];
        }
    };
}
