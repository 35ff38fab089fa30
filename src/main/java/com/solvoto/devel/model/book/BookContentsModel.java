/*
 * Carries the full description of a book and moves it across Android Parcels: identifiers, display
 * strings, image URLs, colour strings, price, feature switches, site attributes, layout, a chapter
 * list and an index of strings. Callers fill it through the no-argument constructor and setters.
 * The private Parcel constructor, reached only through CREATOR, rebuilds it from what
 * writeToParcel produced. Parcelling is purely positional: every value is written and read in one
 * fixed order. Adding, removing or reordering a field therefore needs matching edits in both
 * methods, or every later value is read into the wrong field.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BookContentsModel implements Parcelable
{
    private int id;
    private int helpdeskId;
    private String title;
    private String shortTitle;
    private String description;
    private String author;
    private String iconUrl;
    private String wideCoverImageUrl;
    private String fullsizeIconUrl;
    private String roundedIconUrl;
    private String backgroundColor;
    private String lightBackgroundColor;
    private String androidHockeyAppId;
    private float price;
    private boolean usesChapters;
    private boolean pushNotificationsEnabled;
    private boolean appsEnabled;
    private boolean isManualBackgroundColor;
    private SiteBookAttributesModel siteConfig;
    private BookLayoutModel layout;
    /**
     * Chapters in list order. They are written with writeTypedList, so each element must itself be
     * a ContentChapterModel Parcelable.
     */
    private List<ContentChapterModel> chapters;
    private List<String> index;

    public BookContentsModel()
    {

    }

    /**
     * Private, so instances are rebuilt from a Parcel only via CREATOR. The reads below mirror
     * writeToParcel one for one: thirteen int and String values, the float price, four booleans,
     * two nested Parcelables, the chapter list, the string list and a final string.
     */
    private BookContentsModel(Parcel in)
    {
        id = in.readInt();
        helpdeskId = in.readInt();
        title = in.readString();
        shortTitle = in.readString();
        description = in.readString();
        author = in.readString();
        iconUrl = in.readString();
        wideCoverImageUrl = in.readString();
        fullsizeIconUrl = in.readString();
        roundedIconUrl = in.readString();
        backgroundColor = in.readString();
        lightBackgroundColor = in.readString();
        androidHockeyAppId = in.readString();
        price = in.readFloat();
        // Each flag travels as an int. writeToParcel sends 1 for true and 0 for false, and any
        // non-zero value reads back as true.
        usesChapters = in.readInt() != 0;
        pushNotificationsEnabled = in.readInt() != 0;
        appsEnabled = in.readInt() != 0;
        isManualBackgroundColor = in.readInt() != 0;
        // Each nested model is looked up with its own class loader. If null was written for it,
        // null is read back.
        siteConfig = in.readParcelable(SiteBookAttributesModel.class.getClassLoader());
        layout = in.readParcelable(BookLayoutModel.class.getClassLoader());

        // readTypedList fills an existing list, so a new empty ArrayList is created first. The
        // result is a fresh list whose elements are built by ContentChapterModel.CREATOR, never
        // the sender's instance.
        chapters = new ArrayList<>();
        in.readTypedList(chapters, ContentChapterModel.CREATOR);

        // The string index follows the same pattern: readStringList appends into the empty list
        // given to it.
        index = new ArrayList<>();
        in.readStringList(index);

        // Consumes the last string that writeToParcel writes, again into lightBackgroundColor, so
        // the value stored here replaces the one read earlier. This read and that final write must
        // be kept or removed together, or the reads fall out of step with the writes.
        lightBackgroundColor = in.readString();
    }

    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public int getHelpdeskId()
    {
        return helpdeskId;
    }

    public void setHelpdeskId(final int helpdeskId)
    {
        this.helpdeskId = helpdeskId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public String getShortTitle()
    {
        return shortTitle;
    }

    public void setShortTitle(final String shortTitle)
    {
        this.shortTitle = shortTitle;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(final String author)
    {
        this.author = author;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(final String imageUrl)
    {
        this.iconUrl = imageUrl;
    }

    public String getWideCoverImageUrl()
    {
        return wideCoverImageUrl;
    }

    public void setWideCoverImageUrl(final String wideCoverImageUrl)
    {
        this.wideCoverImageUrl = wideCoverImageUrl;
    }

    public String getFullsizeIconUrl()
    {
        return fullsizeIconUrl;
    }

    public void setFullsizeIconUrl(final String fullsizeIconUrl)
    {
        this.fullsizeIconUrl = fullsizeIconUrl;
    }

    public String getRoundedIconUrl()
    {
        return roundedIconUrl;
    }

    public void setRoundedIconUrl(final String roundedIconUrl)
    {
        this.roundedIconUrl = roundedIconUrl;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(final String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public String getLightBackgroundColor()
    {
        return lightBackgroundColor;
    }

    public void setLightBackgroundColor(final String lightBackgroundColor)
    {
        this.lightBackgroundColor = lightBackgroundColor;
    }

    public String getAndroidHockeyAppId()
    {
        return androidHockeyAppId;
    }

    public void setAndroidHockeyAppId(final String androidHockeyAppId)
    {
        this.androidHockeyAppId = androidHockeyAppId;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(final float price)
    {
        this.price = price;
    }

    public boolean isUsesChapters()
    {
        return usesChapters;
    }

    public void setUsesChapters(final boolean usesChapters)
    {
        this.usesChapters = usesChapters;
    }

    public boolean isPushNotificationsEnabled()
    {
        return pushNotificationsEnabled;
    }

    public void setPushNotificationsEnabled(final boolean pushNotificationsEnabled)
    {
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    public boolean isAppsEnabled()
    {
        return appsEnabled;
    }

    public void setAppsEnabled(final boolean appsEnabled)
    {
        this.appsEnabled = appsEnabled;
    }

    public boolean isManualBackgroundColor()
    {
        return isManualBackgroundColor;
    }

    public void setManualBackgroundColor(final boolean manualBackgroundColor)
    {
        isManualBackgroundColor = manualBackgroundColor;
    }

    public SiteBookAttributesModel getSiteConfig()
    {
        return siteConfig;
    }

    public void setSiteConfig(final SiteBookAttributesModel siteConfig)
    {
        this.siteConfig = siteConfig;
    }

    public BookLayoutModel getLayout()
    {
        return layout;
    }

    public void setLayout(final BookLayoutModel layout)
    {
        this.layout = layout;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible in this model
     * and in the next writeToParcel.
     */
    public List<ContentChapterModel> getChapters()
    {
        return chapters;
    }

    public void setChapters(final List<ContentChapterModel> chapters)
    {
        this.chapters = chapters;
    }

    public List<String> getIndex()
    {
        return index;
    }

    public void setIndex(final List<String> index)
    {
        this.index = index;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes every field in the same order the Parcel constructor reads them. flags is passed
     * through to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(helpdeskId);
        dest.writeString(title);
        dest.writeString(shortTitle);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(iconUrl);
        dest.writeString(wideCoverImageUrl);
        dest.writeString(fullsizeIconUrl);
        dest.writeString(roundedIconUrl);
        dest.writeString(backgroundColor);
        dest.writeString(lightBackgroundColor);
        dest.writeString(androidHockeyAppId);
        dest.writeFloat(price);
        // Booleans are encoded as 1 or 0 ints, the form the constructor decodes with != 0.
        dest.writeInt(usesChapters ? 1 : 0);
        dest.writeInt(pushNotificationsEnabled ? 1 : 0);
        dest.writeInt(appsEnabled ? 1 : 0);
        dest.writeInt(isManualBackgroundColor ? 1 : 0);
        dest.writeParcelable(siteConfig, flags);
        dest.writeParcelable(layout, flags);
        // writeTypedList calls writeToParcel on each chapter in list order, so the count and
        // contents follow the list as it is at call time.
        dest.writeTypedList(chapters);
        dest.writeStringList(index);
        dest.writeString(lightBackgroundColor);
    }

    /**
     * Framework entry point for rebuilding BookContentsModel objects and arrays from a Parcel. It
     * is the only path to the private Parcel constructor.
     */
    public static final Creator<BookContentsModel> CREATOR = new Creator<BookContentsModel>()
    {
        public BookContentsModel createFromParcel(Parcel in)
        {
            return new BookContentsModel(in);
        }

        public BookContentsModel[] newArray(int size)
        {
            return new BookContentsModel[size];
        }
    };
}
