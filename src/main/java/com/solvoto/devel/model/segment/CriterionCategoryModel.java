package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of segment criteria, chosen first when building a criterion. The spinner header
 * carries only a title.
 */
public class CriterionCategoryModel implements Parcelable {
    private int id;
    private String title;

    public CriterionCategoryModel() {
    }

    protected CriterionCategoryModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
    }

    public static final Creator<CriterionCategoryModel> CREATOR = new Creator<CriterionCategoryModel>() {
        @Override
        public CriterionCategoryModel createFromParcel(Parcel in) {
            return new CriterionCategoryModel(in);
        }

        @Override
        public CriterionCategoryModel[] newArray(int size) {
            return new CriterionCategoryModel[size];
        }
    };
}
