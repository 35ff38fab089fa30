/*
 * Carries one video variation as an Android Parcelable: a quality enum and a stream URL. The
 * quality is written with writeParcelable, which stores its class name, and is read back with
 * readParcelable using the enum's class loader to find that class; a null quality stays null.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transcoded version of a video: its quality and the URL to stream it from.
 */
public class VideoVariationModel implements Parcelable {

    private AttachmentQualityEnum quality;
    private String url;

    public VideoVariationModel() {
    }

    protected VideoVariationModel(Parcel in) {
        quality = in.readParcelable(AttachmentQualityEnum.class.getClassLoader());
        url = in.readString();
    }

    public AttachmentQualityEnum getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Quality is written before the URL, the order the Parcel constructor reads.
        dest.writeParcelable(quality, flags);
        dest.writeString(url);
    }

    public static final Creator<VideoVariationModel> CREATOR = new Creator<VideoVariationModel>() {
        @Override
        public VideoVariationModel createFromParcel(Parcel in) {
            return new VideoVariationModel(in);
        }

        @Override
        public VideoVariationModel[] newArray(int size) {
            return new VideoVariationModel[size];
        }
    };
}
