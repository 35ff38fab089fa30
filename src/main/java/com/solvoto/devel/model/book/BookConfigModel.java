/*
 * Carries a book's identifiers, titles, image URLs, colours, price, flags and nested feature, site
 * and location-request configuration, and makes them Parcelable. writeToParcel writes an int,
 * fourteen strings, two booleans as ints, a float, three nested Parcelables and a string list. The
 * private constructor, reachable only through CREATOR, reads them back in that same sequence, so
 * any change to one method must be made in the other.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.user.UserLocationRequestConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This object holds book details and settings.
 */
public class BookConfigModel implements Parcelable
{

    private int id;
    private String uid;
    private String title;
    private String shortTitle;
    private String wideCoverImageUrl;
    private String inAppPurchaseProductSku;
    private String apnsCertificateError;
    private String backgroundColor;
    private String description;
    private String faviconAlertIconUrl;
    private String faviconIconUrl;
    private String fullsizeIconUrl;
    private String iconUrl;
    private String lightBackgroundColor;
    private String roundedIconUrl;
    /**
     * The field name begins with "is", so its accessors are isManualBackgroundColor and
     * setManualBackgroundColor.
     */
    private boolean isManualBackgroundColor;
    private boolean pushNotificationsEnabled;
    /**
     * Declared before price and features but parceled after them; the order in the Parcel is set
     * by writeToParcel, not by the order of declarations.
     */
    private SiteBookAttributesModel siteConfig;
    /**
     * Stored as a float and parceled with writeFloat, so it keeps only float precision.
     */
    private float price;
    private BookFeatureListHashModel features;
    private UserLocationRequestConfigModel userLocationRequestConfig;
    /**
     * Parceled with writeStringList; null until set, unless the object was rebuilt from a Parcel.
     */
    private List<String> index;

    public BookConfigModel()
    {
    }

    /**
     * Each read must line up with a write of the same kind; if a pair were swapped, a string would
     * be read where an int was written and every later field would shift.
     */
    private BookConfigModel(Parcel in)
    {
        id = in.readInt();
        uid = in.readString();
        title = in.readString();
        shortTitle = in.readString();
        wideCoverImageUrl = in.readString();
        inAppPurchaseProductSku = in.readString();
        apnsCertificateError = in.readString();
        backgroundColor = in.readString();
        description = in.readString();
        faviconAlertIconUrl = in.readString();
        faviconIconUrl = in.readString();
        fullsizeIconUrl = in.readString();
        iconUrl = in.readString();
        lightBackgroundColor = in.readString();
        roundedIconUrl = in.readString();
        // The two flags follow the strings, each decoded from 1 or 0 by testing for non-zero.
        isManualBackgroundColor = in.readInt() != 0;
        pushNotificationsEnabled = in.readInt() != 0;
        price = in.readFloat();
        // features, siteConfig and userLocationRequestConfig are read in that order, each with its
        // own class loader; a null written for any of them comes back as null.
        features = in.readParcelable(BookFeatureListHashModel.class.getClassLoader());
        siteConfig = in.readParcelable(SiteBookAttributesModel.class.getClassLoader());
        userLocationRequestConfig = in.readParcelable(UserLocationRequestConfigModel.class.getClassLoader());
        // readStringList fills the new list, so index is never null after unparceling.
        index = new ArrayList<String>();
        in.readStringList(index);
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getShortTitle()
    {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle)
    {
        this.shortTitle = shortTitle;
    }

    public String getWideCoverImageUrl()
    {
        return wideCoverImageUrl;
    }

    public void setWideCoverImageUrl(String wideCoverImageUrl)
    {
        this.wideCoverImageUrl = wideCoverImageUrl;
    }

    public String getInAppPurchaseProductSku()
    {
        return inAppPurchaseProductSku;
    }

    public void setInAppPurchaseProductSku(String inAppPurchaseProductSku)
    {
        this.inAppPurchaseProductSku = inAppPurchaseProductSku;
    }

    public String getApnsCertificateError()
    {
        return apnsCertificateError;
    }

    public void setApnsCertificateError(String apnsCertificateError)
    {
        this.apnsCertificateError = apnsCertificateError;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getFaviconAlertIconUrl()
    {
        return faviconAlertIconUrl;
    }

    public void setFaviconAlertIconUrl(String faviconAlertIconUrl)
    {
        this.faviconAlertIconUrl = faviconAlertIconUrl;
    }

    public String getFaviconIconUrl()
    {
        return faviconIconUrl;
    }

    public void setFaviconIconUrl(String faviconIconUrl)
    {
        this.faviconIconUrl = faviconIconUrl;
    }

    public String getFullsizeIconUrl()
    {
        return fullsizeIconUrl;
    }

    public void setFullsizeIconUrl(String fullsizeIconUrl)
    {
        this.fullsizeIconUrl = fullsizeIconUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getLightBackgroundColor()
    {
        return lightBackgroundColor;
    }

    public void setLightBackgroundColor(String lightBackgroundColor)
    {
        this.lightBackgroundColor = lightBackgroundColor;
    }

    public String getRoundedIconUrl()
    {
        return roundedIconUrl;
    }

    public void setRoundedIconUrl(String roundedIconUrl)
    {
        this.roundedIconUrl = roundedIconUrl;
    }

    public boolean isManualBackgroundColor()
    {
        return isManualBackgroundColor;
    }

    /**
     * The parameter name drops the "is" prefix, but it still assigns isManualBackgroundColor.
     */
    public void setManualBackgroundColor(boolean manualBackgroundColor)
    {
        isManualBackgroundColor = manualBackgroundColor;
    }

    public boolean isPushNotificationsEnabled()
    {
        return pushNotificationsEnabled;
    }

    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled)
    {
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public BookFeatureListHashModel getFeatures()
    {
        return features;
    }

    public void setFeatures(BookFeatureListHashModel features)
    {
        this.features = features;
    }

    public SiteBookAttributesModel getSiteConfig()
    {
        return siteConfig;
    }

    public void setSiteConfig(SiteBookAttributesModel siteConfig)
    {
        this.siteConfig = siteConfig;
    }

    public UserLocationRequestConfigModel getUserLocationRequestConfig()
    {
        return userLocationRequestConfig;
    }

    public void setUserLocationRequestConfig(UserLocationRequestConfigModel userLocationRequestConfig)
    {
        this.userLocationRequestConfig = userLocationRequestConfig;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this object.
     */
    public List<String> getIndex()
    {
        return index;
    }

    public void setIndex(List<String> index)
    {
        this.index = index;
    }

    @Override
    public int describeContents()
    {
        // Zero: no file descriptors are written.
        return 0; 
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, so a new field goes in at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(shortTitle);
        dest.writeString(wideCoverImageUrl);
        dest.writeString(inAppPurchaseProductSku);
        dest.writeString(apnsCertificateError);
        dest.writeString(backgroundColor);
        dest.writeString(description);
        dest.writeString(faviconAlertIconUrl);
        dest.writeString(faviconIconUrl);
        dest.writeString(fullsizeIconUrl);
        dest.writeString(iconUrl);
        dest.writeString(lightBackgroundColor);
        dest.writeString(roundedIconUrl);
        dest.writeInt(isManualBackgroundColor? 1 : 0);
        dest.writeInt(pushNotificationsEnabled? 1 : 0);
        dest.writeFloat(price);
        dest.writeParcelable(features, flags);
        dest.writeParcelable(siteConfig, flags);
        dest.writeParcelable(userLocationRequestConfig, flags);
        // The last item written, and so the last item the constructor reads.
        dest.writeStringList(index);
    }

    /**
     * Android uses this to rebuild instances, since the Parcel constructor is private.
     */
    public static final Parcelable.Creator<BookConfigModel> CREATOR = new Parcelable.Creator<BookConfigModel>() {
        public BookConfigModel createFromParcel(Parcel in) {
            return new BookConfigModel(in);
        }

        public BookConfigModel[] newArray(int size){
            return new BookConfigModel[size];
        }
    };

}
