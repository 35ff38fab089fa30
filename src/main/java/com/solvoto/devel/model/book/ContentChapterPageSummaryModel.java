/*
 * Holds a chapter page's id, sort order, title, HTML body, body heading, table-of-contents image
 * and headings, and moves them across Android parcels. The public constructor starts headings
 * empty. writeToParcel and the private Parcel constructor move the fields in one shared order, so
 * a change to one must be made to the other.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentChapterPageSummaryModel implements Parcelable {

    private int id;

    private int sortOrder;

    private String title;

    private String bodyHtml;

    private String bodyHeading;

    private ImageModel tocImage;

    /**
     * Starts as an empty list from the public constructor, but setHeadings can replace it with any
     * list or with null.
     */
    private ArrayList<ContentChapterPageHeadingModel> headings;

    //region Constructors

    public ContentChapterPageSummaryModel() {
        headings = new ArrayList<>();
    }

    //endregion

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public ImageModel getTocImage() {
        return tocImage;
    }

    public void setTocImage(ImageModel tocImage) {
        this.tocImage = tocImage;
    }

    public ArrayList<ContentChapterPageHeadingModel> getHeadings() {
        return headings;
    }

    public void setHeadings(ArrayList<ContentChapterPageHeadingModel> headings) {
        this.headings = headings;
    }

    public String getBodyHeading() {
        return bodyHeading;
    }

    public void setBodyHeading(String bodyHeading) {
        this.bodyHeading = bodyHeading;
    }

    //region Parcelable implementation

    private ContentChapterPageSummaryModel(Parcel in) {
        id = in.readInt();
        sortOrder = in.readInt();
        title = in.readString();
        bodyHtml = in.readString();
        // tocImage may be null. The ImageModel class loader lets readParcelable find the class.
        tocImage = in.readParcelable(ImageModel.class.getClassLoader());

        // A new list is needed because readTypedList fills the one it is passed.
        // ContentChapterPageHeadingModel.CREATOR must match the writeTypedList call in
        // writeToParcel.
        headings = new ArrayList<>();
        in.readTypedList(headings, ContentChapterPageHeadingModel.CREATOR);

        // bodyHeading is read last, after the headings, to match the write order.
        bodyHeading = in.readString();
    }

    public static final Creator<ContentChapterPageSummaryModel> CREATOR = new Creator<ContentChapterPageSummaryModel>() {
        @Override
        public ContentChapterPageSummaryModel createFromParcel(Parcel in) {
            return new ContentChapterPageSummaryModel(in);
        }

        @Override
        public ContentChapterPageSummaryModel[] newArray(int size) {
            return new ContentChapterPageSummaryModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, sortOrder, title, bodyHtml, tocImage, headings, bodyHeading, and
        // the Parcel constructor reads in this same sequence.
        dest.writeInt(id);
        dest.writeInt(sortOrder);
        dest.writeString(title);
        dest.writeString(bodyHtml);
        dest.writeParcelable(tocImage, flags);
        dest.writeTypedList(headings);
        dest.writeString(bodyHeading);
    }

    //endregion
}
