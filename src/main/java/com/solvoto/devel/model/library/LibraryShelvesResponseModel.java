/*
 * Bundles a response's shelves, site summary, mobile-ad flag, system message and tutorial list,
 * and moves them through a Parcel. Nested objects go through writeParcelable and readParcelable.
 * The flag sits between site and systemMessage as a plain int, so the write and read sequences
 * must stay aligned at that position.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.site.SiteSummaryHashModel;
import com.solvoto.devel.model.site.TutorialListHashModel;

public class LibraryShelvesResponseModel implements Parcelable {

    private LibraryShelvesHashModel shelves;
    private SiteSummaryHashModel site;
    /**
     * Boxed, so it may be null until set. After a round trip through a Parcel it is never null,
     * because the int read back is turned into true or false.
     */
    private Boolean showMobileAd;
    private SystemMessageModel systemMessage;
    private TutorialListHashModel tutorials;

    public LibraryShelvesResponseModel() {

    }

    /**
     * Reads in the same order writeToParcel writes. Misplacing the int read would make it consume
     * part of the neighbouring Parcelable's data.
     */
    protected LibraryShelvesResponseModel(Parcel in) {
        shelves = in.readParcelable(LibraryShelvesHashModel.class.getClassLoader());
        site = in.readParcelable(SiteSummaryHashModel.class.getClassLoader());
        // Only exactly 1 reads as true. For example, a null flag is written as 0 and read back as
        // false, so unset and false cannot be told apart after parceling.
        showMobileAd = (in.readInt() == 1);
        systemMessage = in.readParcelable(SystemMessageModel.class.getClassLoader());
        tutorials = in.readParcelable(TutorialListHashModel.class.getClassLoader());
    }

    public static final Creator<LibraryShelvesResponseModel> CREATOR = new Creator<LibraryShelvesResponseModel>() {
        @Override
        public LibraryShelvesResponseModel createFromParcel(Parcel in) {
            return new LibraryShelvesResponseModel(in);
        }

        @Override
        public LibraryShelvesResponseModel[] newArray(int size) {
            return new LibraryShelvesResponseModel[size];
        }
    };

    public LibraryShelvesHashModel getShelves() {
        return shelves;
    }

    public void setShelves(LibraryShelvesHashModel shelves) {
        this.shelves = shelves;
    }

    public SiteSummaryHashModel getSite() {
        return site;
    }

    public void setSite(SiteSummaryHashModel site) {
        this.site = site;
    }

    public Boolean getShowMobileAd() {
        return showMobileAd;
    }

    public void setShowMobileAd(Boolean showMobileAd) {
        this.showMobileAd = showMobileAd;
    }

    public SystemMessageModel getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessageModel systemMessage) {
        this.systemMessage = systemMessage;
    }

    public TutorialListHashModel getTutorials() {
        return tutorials;
    }

    public void setTutorials(TutorialListHashModel tutorials) {
        this.tutorials = tutorials;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shelves, flags);
        dest.writeParcelable(site, flags);
        // Encoded as 1 for true and 0 for false or unset, the form the constructor reads.
        dest.writeInt(Boolean.TRUE.equals(showMobileAd) ? 1 : 0);
        dest.writeParcelable(systemMessage, flags);
        dest.writeParcelable(tutorials, flags);
    }
}
