/*
 * Holds one book's summary data and copies it across Android parcels: ids, display text, image
 * links, colors, purchase and shelf details, two flags, nested site and layout configs, chapters
 * and features. writeToParcel writes the fields in a fixed sequence. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. A Parcel carries no
 * field names, so any field added, removed or moved on one side must be mirrored at the same
 * position on the other. The uid and apnsCertificateError fields are not part of that sequence.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookSummaryModel implements Parcelable {

    private int id;

    private int helpdeskId;

    private String uid;

    private String title;

    private String shortTitle;

    private String description;

    private String author;

    private String authorBio;

    private String iconUrl;

    private String wideCoverImageUrl;

    private String roundedIconUrl;

    private String backgroundColor;

    private String lightBackgroundColor;

    private String inAppPurchaseProductSku;

    private String shelfName;

    /**
     * The price travels as a float, through writeFloat and readFloat.
     */
    private float price;

    /**
     * Both boolean flags are parcelled as ints, 1 for true and 0 for false.
     */
    private boolean pushNotificationsEnabled;

    private boolean usesChapters;

    private String apnsCertificateError;

    /**
     * siteConfig and layout are nested Parcelables and either may be null. writeParcelable records
     * a null, and readParcelable turns it back into null.
     */
    private SiteBookAttributesModel siteConfig;

    private BookLayoutModel layout;

    /**
     * Both lists stay null until a setter or the Parcel constructor assigns them.
     */
    private ArrayList<ChapterSummaryModel> chapters;

    private ArrayList<BookFeatureModel> features;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHelpdeskId() {
        return helpdeskId;
    }

    public void setHelpdeskId(int helpdeskId) {
        this.helpdeskId = helpdeskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorBio() {
        return authorBio;
    }

    public void setAuthorBio(String authorBio) {
        this.authorBio = authorBio;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getWideCoverImageUrl() {
        return wideCoverImageUrl;
    }

    public void setWideCoverImageUrl(String wideCoverImageUrl) {
        this.wideCoverImageUrl = wideCoverImageUrl;
    }

    public String getRoundedIconUrl() {
        return roundedIconUrl;
    }

    public void setRoundedIconUrl(String roundedIconUrl) {
        this.roundedIconUrl = roundedIconUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getLightBackgroundColor() {
        return lightBackgroundColor;
    }

    public void setLightBackgroundColor(String lightBackgroundColor) {
        this.lightBackgroundColor = lightBackgroundColor;
    }

    public String getInAppPurchaseProductSku() {
        return inAppPurchaseProductSku;
    }

    public void setInAppPurchaseProductSku(String inAppPurchaseProductSku) {
        this.inAppPurchaseProductSku = inAppPurchaseProductSku;
    }

    public String getShelfName() {
        return shelfName;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isPushNotificationsEnabled() {
        return pushNotificationsEnabled;
    }

    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    public boolean isUsesChapters() {
        return usesChapters;
    }

    public void setUsesChapters(boolean usesChapters) {
        this.usesChapters = usesChapters;
    }

    public SiteBookAttributesModel getSiteConfig() {
        return siteConfig;
    }

    public void setSiteConfig(SiteBookAttributesModel siteConfig) {
        this.siteConfig = siteConfig;
    }

    public BookLayoutModel getLayout() {
        return layout;
    }

    public void setLayout(BookLayoutModel layout) {
        this.layout = layout;
    }

    public ArrayList<ChapterSummaryModel> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<ChapterSummaryModel> chapters) {
        this.chapters = chapters;
    }

    public ArrayList<BookFeatureModel> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<BookFeatureModel> features) {
        this.features = features;
    }

    //region Parcelable implementation

    private BookSummaryModel(Parcel in) {
        // Reads follow writeToParcel step by step: the two ints, then twelve strings, then price,
        // the two flags, the two nested objects, the two lists, and one last string.
        id = in.readInt();
        helpdeskId = in.readInt();
        title = in.readString();
        shortTitle = in.readString();
        description = in.readString();
        author = in.readString();
        authorBio = in.readString();
        iconUrl = in.readString();
        wideCoverImageUrl = in.readString();
        roundedIconUrl = in.readString();
        backgroundColor = in.readString();
        lightBackgroundColor = in.readString();
        inAppPurchaseProductSku = in.readString();
        shelfName = in.readString();
        price = in.readFloat();
        // Any non-zero int counts as true. writeToParcel only writes 1 or 0, so true goes out as 1
        // and comes back as true.
        pushNotificationsEnabled = in.readInt() != 0;
        usesChapters = in.readInt() != 0;
        // The class loaders let readParcelable find the nested model classes while the parcel is
        // unmarshalled.
        siteConfig = in.readParcelable(SiteBookAttributesModel.class.getClassLoader());
        layout = in.readParcelable(BookLayoutModel.class.getClassLoader());

        // readList appends to the list it is given, so each list starts new and empty. Elements
        // are resolved through the supplied class loader.
        chapters = new ArrayList<ChapterSummaryModel>();
        in.readList(chapters, ContentChapterModel.class.getClassLoader());

        features = new ArrayList<BookFeatureModel>();
        in.readList(features, BookFeatureModel.class.getClassLoader());

        // The final string in the parcel is a second lightBackgroundColor entry that matches the
        // last write in writeToParcel. It replaces the value read earlier in this constructor.
        lightBackgroundColor = in.readString();
    }

    /**
     * The Android parcel machinery finds this static field by name to rebuild instances. It hands
     * each parcel to the private constructor.
     */
    public static final Creator<BookSummaryModel> CREATOR = new Creator<BookSummaryModel>() {
        @Override
        public BookSummaryModel createFromParcel(Parcel in) {
            return new BookSummaryModel(in);
        }

        @Override
        public BookSummaryModel[] newArray(int size) {
            return new BookSummaryModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(helpdeskId);
        dest.writeString(title);
        dest.writeString(shortTitle);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(authorBio);
        dest.writeString(iconUrl);
        dest.writeString(wideCoverImageUrl);
        dest.writeString(roundedIconUrl);
        dest.writeString(backgroundColor);
        dest.writeString(lightBackgroundColor);
        dest.writeString(inAppPurchaseProductSku);
        dest.writeString(shelfName);
        dest.writeFloat(price);
        dest.writeInt(pushNotificationsEnabled ? 1 : 0);
        dest.writeInt(usesChapters ? 1 : 0);
        // flags are handed on to the nested objects' own writeToParcel.
        dest.writeParcelable(siteConfig, flags);
        dest.writeParcelable(layout, flags);
        // writeList tags each element with its type, so readList can rebuild the elements without
        // a creator given up front.
        dest.writeList(chapters);
        dest.writeList(features);
        // The constructor's last readString consumes this trailing string. Dropping it on one side
        // only would put the two sequences out of step.
        dest.writeString(lightBackgroundColor);
    }

    //endregion
}
