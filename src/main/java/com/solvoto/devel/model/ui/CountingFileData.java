/*
 * Holds one upload progress snapshot that can be written to a Parcel and rebuilt from it. Setters
 * fill it while bytes are counted, and writeToParcel stores filename, progress, total and then the
 * attachment type. The private constructor reads these fields back in the same order.
 */
package com.solvoto.devel.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.AttachmentTypeEnum;

/**
 * A snapshot of an upload's progress: file name, bytes sent, total bytes and the attachment type.
 * MediaUploadFragment keeps the latest one in its saved state.
 */
public class CountingFileData implements Parcelable {

    private String filename;
    /**
     * Bytes sent so far; nothing here checks it against total or keeps it from exceeding total.
     */
    private long progress;
    /**
     * 0 until a setter supplies the size, so a caller that divides progress by total must treat 0
     * as unknown.
     */
    private long total;
    private AttachmentTypeEnum type;

    public CountingFileData() {
    }

    /**
     * Reads in writeToParcel's order: filename, progress, total, type.
     */
    private CountingFileData(Parcel in) {
        filename = in.readString();
        progress = in.readLong();
        total = in.readLong();
        // writeParcelable records the concrete class name, so reading it needs a class loader that
        // can find AttachmentTypeEnum; a null type reads back as null.
        type = in.readParcelable(AttachmentTypeEnum.class.getClassLoader());
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setType(AttachmentTypeEnum type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeLong(progress);
        dest.writeLong(total);
        // The flags are passed on unchanged to the enum's own writeToParcel.
        dest.writeParcelable(type, flags);
    }

    public static final Creator<CountingFileData> CREATOR = new Creator<CountingFileData>() {
        @Override
        public CountingFileData createFromParcel(Parcel in) {
            return new CountingFileData(in);
        }

        @Override
        public CountingFileData[] newArray(int size) {
            return new CountingFileData[size];
        }
    };
}
