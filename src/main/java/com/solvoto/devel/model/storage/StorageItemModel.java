/*
 * Parcelable storage entry: writeToParcel writes id, typeId, name and attachment, and the private
 * Parcel constructor reads them back in that order, so CREATOR is the only way to build one from a
 * parcel. Every field has a setter, so callers can also build items by hand.
 */
package com.solvoto.devel.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentModel;

/**
 * One item of a user's storage: a folder or a file, told apart by typeId (StorageTypeEnum). A
 * file carries its attachment.
 */
public class StorageItemModel implements Parcelable {

    private int id;
    /**
     * Holds StorageTypeEnum ids as raw ints, 1 for a folder and 2 for a file; for example, a file
     * item has typeId 2, which matches StorageTypeEnum.FILE.getId().
     */
    private int typeId;
    private String name;
    private AttachmentModel attachment;

    public StorageItemModel() {
    }

    /**
     * Reads in writeToParcel's order: id, typeId, name, attachment.
     */
    private StorageItemModel(Parcel in) {
        id = in.readInt();
        typeId = in.readInt();
        name = in.readString();
        attachment = in.readParcelable(AttachmentModel.class.getClassLoader());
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttachmentModel getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentModel attachment) {
        this.attachment = attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeString(name);
        // A folder may carry a null attachment; writeParcelable writes a null marker for it and
        // readParcelable gives back null, so folders survive the round trip.
        dest.writeParcelable(attachment, flags);
    }

    public static final Creator<StorageItemModel> CREATOR = new Creator<StorageItemModel>() {
        @Override
        public StorageItemModel createFromParcel(Parcel in) {
            return new StorageItemModel(in);
        }

        @Override
        public StorageItemModel[] newArray(int size) {
            return new StorageItemModel[size];
        }
    };
}
