/*
 * Wraps a list of criterion categories so it can be passed in a Parcel. writeToParcel hands the
 * list to writeTypedList, and the private constructor, reached through CREATOR, rebuilds each
 * element with CriterionCategoryModel.CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CriterionCategoryListModel implements Parcelable {

    private List<CriterionCategoryModel> categories;

    public CriterionCategoryListModel() {

    }

    private CriterionCategoryListModel(Parcel in) {
        // A fresh ArrayList is created first because readTypedList fills an existing list rather
        // than returning one. The field is therefore non-null after unparceling, even when the
        // parcel held no entries.
        categories = new ArrayList<>();
        in.readTypedList(categories, CriterionCategoryModel.CREATOR);
    }

    public List<CriterionCategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(List<CriterionCategoryModel> categories) {
        this.categories = categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categories);
    }

    public static final Parcelable.Creator<CriterionCategoryListModel> CREATOR = new Parcelable.Creator<CriterionCategoryListModel>() {
        @Override
        public CriterionCategoryListModel createFromParcel(Parcel parcel) {
            return new CriterionCategoryListModel(parcel);
        }

        @Override
        public CriterionCategoryListModel[] newArray(int i) {
            return new CriterionCategoryListModel[i];
        }
    };
}
