/*
 * Holds HTML body text plus a landscape and a portrait image, and parcels them in that order.
 * Instances are built with the public constructor and setters, or rebuilt by CREATOR through the
 * private Parcel constructor.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class BookPosterModel implements Parcelable
{
    private String bodyHtml;
    private ImageModel landscapeImage;
    private ImageModel portraitImage;

    public BookPosterModel()
    {

    }

    /**
     * Reads the string, then the landscape image, then the portrait image. Both images use
     * ImageModel's class loader, and one written as null reads back as null.
     */
    private BookPosterModel(Parcel in)
    {
        bodyHtml = in.readString();
        landscapeImage = in.readParcelable(ImageModel.class.getClassLoader());
        portraitImage = in.readParcelable(ImageModel.class.getClassLoader());
    }

    public String getBodyHtml()
    {
        return bodyHtml;
    }

    public void setBodyHtml(final String bodyHtml)
    {
        this.bodyHtml = bodyHtml;
    }

    public ImageModel getLandscapeImage()
    {
        return landscapeImage;
    }

    public void setLandscapeImage(final ImageModel landscapeImage)
    {
        this.landscapeImage = landscapeImage;
    }

    public ImageModel getPortraitImage()
    {
        return portraitImage;
    }

    public void setPortraitImage(final ImageModel portraitImage)
    {
        this.portraitImage = portraitImage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order must stay matched with the Parcel constructor. The two images share a type,
        // so swapping them would raise no error but would exchange landscape and portrait.
        dest.writeString(bodyHtml);
        dest.writeParcelable(landscapeImage, flags);
        dest.writeParcelable(portraitImage, flags);
    }

    public static final Creator<BookPosterModel> CREATOR = new Creator<BookPosterModel>()
    {
        public BookPosterModel createFromParcel(Parcel in)
        {
            return new BookPosterModel(in);
        }

        public BookPosterModel[] newArray(int size)
        {
            return new BookPosterModel[size];
        }
    };
}
