package com.solvoto.devel.model.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentTypeEnum;

/**
 * A media file picked or recorded on the device, before or after upload: the id of the uploaded
 * media, the file name, local path and uri, mime type, attachment type and, for videos, the path
 * of a thumbnail image.
 */
public class Attachment implements Parcelable {
    private int id;
    private String name;
    private String path;
    private String contentType;
    private AttachmentTypeEnum type;
    private Uri uri;
    private String videoThumbnailPath;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        contentType = in.readString();
        // The type travels as its name; null when none was set.
        String typeName = in.readString();
        type = typeName != null ? AttachmentTypeEnum.valueOf(typeName) : null;
        uri = in.readParcelable(Uri.class.getClassLoader());
        videoThumbnailPath = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public AttachmentTypeEnum getType() {
        return type;
    }

    public void setType(AttachmentTypeEnum type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getVideoThumbnailPath() {
        return videoThumbnailPath;
    }

    public void setVideoThumbnailPath(String videoThumbnailPath) {
        this.videoThumbnailPath = videoThumbnailPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(contentType);
        dest.writeString(type != null ? type.name() : null);
        dest.writeParcelable(uri, flags);
        dest.writeString(videoThumbnailPath);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
