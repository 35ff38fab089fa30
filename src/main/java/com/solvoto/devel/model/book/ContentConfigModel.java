/*
 * Holds a book's content configuration and copies it across Android parcels: author bio and name,
 * id, a nested layout, the owning book's id and a chapters flag. writeToParcel writes the six
 * fields in declaration order. The public Parcel constructor, also used by CREATOR, reads them
 * back in that same order.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentConfigModel implements Parcelable {

    private String authorBio;
    private String authorName;
    private int id;
    /**
     * The layout is parcelled as a nested Parcelable, through its own writeToParcel and CREATOR.
     */
    private ContentConfigLayoutModel layout;
    private int ownerBookId;
    private boolean usesChapters;

    public ContentConfigModel() {

    }

    public String getAuthorBio() {
        return authorBio;
    }

    public void setAuthorBio(String authorBio) {
        this.authorBio = authorBio;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ContentConfigLayoutModel getLayout() {
        return layout;
    }

    public void setLayout(ContentConfigLayoutModel layout) {
        this.layout = layout;
    }

    public int getOwnerBookId() {
        return ownerBookId;
    }

    public void setOwnerBookId(int ownerBookId) {
        this.ownerBookId = ownerBookId;
    }

    public boolean isUsesChapters() {
        return usesChapters;
    }

    public void setUsesChapters(boolean usesChapters) {
        this.usesChapters = usesChapters;
    }

    /**
     * Reads mirror writeToParcel field for field: two strings, an int, the nested layout, an int,
     * then the flag.
     */
    public ContentConfigModel(Parcel in) {
        authorBio = in.readString();
        authorName = in.readString();
        id = in.readInt();
        // The class loader lets readParcelable locate ContentConfigLayoutModel. A null layout that
        // was written comes back as null.
        layout = in.readParcelable(ContentConfigLayoutModel.class.getClassLoader());
        ownerBookId = in.readInt();
        // Only 1 counts as true here. writeToParcel writes only 1 or 0, so the value survives the
        // round trip.
        usesChapters = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorBio);
        dest.writeString(authorName);
        dest.writeInt(id);
        dest.writeParcelable(layout, flags);
        dest.writeInt(ownerBookId);
        // Stored as 1 or 0 because the Parcel constructor tests for exactly 1.
        dest.writeInt(usesChapters ? 1 : 0);
    }

    public static final Creator<ContentConfigModel> CREATOR = new Creator<ContentConfigModel>() {
        @Override
        public ContentConfigModel createFromParcel(Parcel in) {
            return new ContentConfigModel(in);
        }

        @Override
        public ContentConfigModel[] newArray(int size) {
            return new ContentConfigModel[size];
        }
    };

}
