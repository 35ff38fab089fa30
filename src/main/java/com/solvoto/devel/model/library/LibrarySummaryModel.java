/*
 * Holds a library summary, made up of a shelf list summary, site summary, system message and
 * mobile-ad flag, and passes it through a Parcel. Here the flag is written last, as 1 or 0, after
 * the three nested Parcelables, and the Parcel constructor reads them in that same order.
 */
package com.solvoto.devel.model.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.session.SystemMessageModel;
import com.solvoto.devel.model.site.SiteSummaryHashModel;

public class LibrarySummaryModel implements Parcelable {

    private LibraryShelfListSummaryHashModel shelves;
    private SiteSummaryHashModel site;
    private SystemMessageModel systemMessage;
    /**
     * Primitive, so it defaults to false and can never hold null, although its accessors use
     * Boolean.
     */
    private boolean showMobileAd;

    public LibrarySummaryModel() {

    }

    public LibrarySummaryModel(Parcel in) {
        shelves = in.readParcelable(LibraryShelfListSummaryHashModel.class.getClassLoader());
        site = in.readParcelable(SiteSummaryHashModel.class.getClassLoader());
        systemMessage = in.readParcelable(SystemMessageModel.class.getClassLoader());
        // Any nonzero int reads as true, matching the 1 written for true.
        showMobileAd = in.readInt() != 0;
    }

    public LibraryShelfListSummaryHashModel getShelves() {
        return shelves;
    }

    public void setShelves(LibraryShelfListSummaryHashModel shelves) {
        this.shelves = shelves;
    }

    /**
     * Autoboxes the primitive, so the result is never null.
     */
    public Boolean getShowMobileAd() {
        return showMobileAd;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of clearing the
     * flag.
     */
    public void setShowMobileAd(Boolean showMobileAd) {
        this.showMobileAd = showMobileAd;
    }

    public SiteSummaryHashModel getSite() {
        return site;
    }

    public void setSite(SiteSummaryHashModel site) {
        this.site = site;
    }

    public SystemMessageModel getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessageModel systemMessage) {
        this.systemMessage = systemMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shelves, flags);
        dest.writeParcelable(site, flags);
        dest.writeParcelable(systemMessage, flags);
        dest.writeInt(showMobileAd ? 1 : 0);
    }

    public static final Creator<LibrarySummaryModel> CREATOR = new Creator<LibrarySummaryModel>() {

        @Override
        public LibrarySummaryModel createFromParcel(Parcel source) {
            return new LibrarySummaryModel(source);
        }

        @Override
        public LibrarySummaryModel[] newArray(int size) {
            return new LibrarySummaryModel[size];
        }
    };
}
