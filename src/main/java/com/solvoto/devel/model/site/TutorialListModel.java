/*
 * Wraps a list of TutorialModel so the whole list can go into a Bundle as a single Parcelable;
 * each tutorial is flattened with writeTypedList and rebuilt with TutorialModel.CREATOR.
 */
package com.solvoto.devel.model.site;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tutorials, passed to the tutorial dialog in its arguments.
 */
public class TutorialListModel implements Parcelable {
    private List<TutorialModel> tutorials;

    public TutorialListModel() {
    }

    protected TutorialListModel(Parcel in) {
        // A new list is created before reading, so getTutorials returns a non-null list on any
        // unparcelled instance; a freshly constructed one returns null until setTutorials is
        // called.
        tutorials = new ArrayList<>();
        in.readTypedList(tutorials, TutorialModel.CREATOR);
    }

    public List<TutorialModel> getTutorials() {
        return tutorials;
    }

    public void setTutorials(List<TutorialModel> tutorials) {
        this.tutorials = tutorials;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeTypedList(tutorials);
    }

    public static final Creator<TutorialListModel> CREATOR = new Creator<TutorialListModel>() {
        @Override
        public TutorialListModel createFromParcel(Parcel in) {
            return new TutorialListModel(in);
        }

        @Override
        public TutorialListModel[] newArray(int size) {
            return new TutorialListModel[size];
        }
    };
}
