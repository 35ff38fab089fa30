/*
 * Groups one full-size image with three rectangle models: the crop rect, the cropped full-size
 * image and the thumbnail. It moves them between Android components as a Parcelable. Each value is
 * written as a nested Parcelable and read back in the same order. Any field may be null, and a
 * null value comes back as null.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.ImageModel;

public class ProfilePictureModel implements Parcelable {

    private ImageModel fullSizeImage;
    /**
     * This field and the two below share the RectangleModel type, unlike fullSizeImage.
     */
    private RectangleModel cropRect;
    private RectangleModel fullSizeCroppedImage;
    private RectangleModel thumbnail;

    public ProfilePictureModel() {

    }

    /**
     * Order matters here beyond type safety. The last three reads share one type, so swapping two
     * of them would not fail. It would silently swap the values, for example putting the thumbnail
     * into cropRect.
     */
    private ProfilePictureModel(Parcel in) {
        fullSizeImage = in.readParcelable(ImageModel.class.getClassLoader());
        cropRect = in.readParcelable(RectangleModel.class.getClassLoader());
        fullSizeCroppedImage = in.readParcelable(RectangleModel.class.getClassLoader());
        thumbnail = in.readParcelable(RectangleModel.class.getClassLoader());
    }

    public ImageModel getFullSizeImage() {
        return fullSizeImage;
    }

    public void setFullSizeImage(ImageModel fullSizeImage) {
        this.fullSizeImage = fullSizeImage;
    }

    public RectangleModel getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectangleModel cropRect) {
        this.cropRect = cropRect;
    }

    public RectangleModel getFullSizeCroppedImage() {
        return fullSizeCroppedImage;
    }

    public void setFullSizeCroppedImage(RectangleModel fullSizeCroppedImage) {
        this.fullSizeCroppedImage = fullSizeCroppedImage;
    }

    public RectangleModel getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(RectangleModel thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fullSizeImage, flags);
        dest.writeParcelable(cropRect, flags);
        dest.writeParcelable(fullSizeCroppedImage, flags);
        // Written last, so the constructor's fourth read fills thumbnail.
        dest.writeParcelable(thumbnail, flags);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild ProfilePictureModel instances and
     * arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ProfilePictureModel createFromParcel(Parcel source) {
            return new ProfilePictureModel(source);
        }

        @Override
        public ProfilePictureModel[] newArray(int size) {
            return new ProfilePictureModel[size];
        }
    };


}
