/*
 * Holds one chapter page and moves it across Android parcels: id, sort order, title, HTML body,
 * body heading, an optional video, a table-of-contents image, attachments and headings. The public
 * constructor starts both lists empty. The private Parcel constructor rebuilds every field in the
 * exact order writeToParcel writes them, reading nested models through their class loaders or
 * CREATOR objects. A Parcel is a plain sequence, so adding or moving a field means editing both
 * methods at the same position.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContentChapterPageModel implements Parcelable {

    private int id;

    private int sortOrder;

    private String title;

    private String bodyHtml;

    private String bodyHeading;

    private AttachmentModel video;

    private ImageModel tocImage;

    /**
     * Both lists start empty from the public constructor, but the setters accept any value,
     * including null.
     */
    private List<AttachmentModel> attachments;

    private ArrayList<ContentChapterPageHeadingModel> headings;

    //region Constructors

    public ContentChapterPageModel() {
        attachments = new ArrayList<>();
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

    public AttachmentModel getVideo() {
        return video;
    }

    public void setVideo(AttachmentModel video) {
        this.video = video;
    }

    public ImageModel getTocImage() {
        return tocImage;
    }

    public void setTocImage(ImageModel tocImage) {
        this.tocImage = tocImage;
    }

    public List<AttachmentModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentModel> attachments) {
        this.attachments = attachments;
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

    // BEGIN PARCELABLE IMPLEMENTATION

    private ContentChapterPageModel(Parcel in) {
        id = in.readInt();
        sortOrder = in.readInt();
        title = in.readString();
        bodyHtml = in.readString();
        // video and tocImage are single nested Parcelables. A null written by writeToParcel is
        // read back as null.
        video = in.readParcelable(AttachmentModel.class.getClassLoader());
        tocImage = in.readParcelable(ImageModel.class.getClassLoader());

        // readTypedList fills the list it is given, so a new empty list is made first.
        // AttachmentModel.CREATOR builds each element, matching writeTypedList, which stores no
        // class name per element.
        attachments = new ArrayList<>();
        in.readTypedList(attachments, AttachmentModel.CREATOR);

        headings = new ArrayList<>();
        in.readTypedList(headings, ContentChapterPageHeadingModel.CREATOR);

        // bodyHeading is read last, after both lists, because that is where writeToParcel puts it.
        bodyHeading = in.readString();
    }

    public static final Creator<ContentChapterPageModel> CREATOR = new Creator<ContentChapterPageModel>() {
        @Override
        public ContentChapterPageModel createFromParcel(Parcel in) {
            return new ContentChapterPageModel(in);
        }

        @Override
        public ContentChapterPageModel[] newArray(int size) {
            return new ContentChapterPageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes go in the order the Parcel constructor reads: two ints, two strings, two nested
        // objects, two typed lists, then bodyHeading.
        dest.writeInt(id);
        dest.writeInt(sortOrder);
        dest.writeString(title);
        dest.writeString(bodyHtml);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(tocImage, flags);
        // writeTypedList writes elements without type tags, so the reader must use the matching
        // CREATOR.
        dest.writeTypedList(attachments);
        dest.writeTypedList(headings);
        dest.writeString(bodyHeading);
    }

    // END PARCELABLE IMPLEMENTATION
}
