/*
 * Holds a saved query so it can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle id, title and criteria in the same order, and the
 * criteria list is flattened with each criterion's own CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved user query: id, title and its criteria.
 */
public class UserQueryModel implements Parcelable {
    private int id;
    private String title;
    private List<UserQueryCriterionModel> criteria;

    public UserQueryModel() {
    }

    protected UserQueryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // Starts from a fresh list, so criteria is non-null after unparcelling even when the
        // written list was null.
        criteria = new ArrayList<>();
        in.readTypedList(criteria, UserQueryCriterionModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<UserQueryCriterionModel> getCriteria() {
        return criteria;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(title);
        // writeTypedList writes only each element's contents, not its class name, so reading back
        // depends on UserQueryCriterionModel.CREATOR, as the constructor uses it.
        dest.writeTypedList(criteria);
    }

    public static final Creator<UserQueryModel> CREATOR = new Creator<UserQueryModel>() {
        @Override
        public UserQueryModel createFromParcel(Parcel in) {
            return new UserQueryModel(in);
        }

        @Override
        public UserQueryModel[] newArray(int size) {
            return new UserQueryModel[size];
        }
    };
}
