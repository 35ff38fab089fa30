/*
 * Bundles the criterion templates with a list of entity options into one Parcelable. writeToParcel
 * writes the two lists with writeTypedList, criteria before options. The private constructor
 * reached through CREATOR reads them back in that order, each with its element class's own
 * CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CriterionTemplateListModel implements Parcelable {

    private List<CriterionTemplateModel> criteria;
    private List<CriterionEntityOptionModel> options;

    public CriterionTemplateListModel() {

    }

    /**
     * Each list is allocated before reading because readTypedList fills the list it is given.
     * Reading options before criteria would hand template data to the option creator.
     */
    private CriterionTemplateListModel(Parcel in) {
        criteria = new ArrayList<>();
        in.readTypedList(criteria, CriterionTemplateModel.CREATOR);
        options = new ArrayList<>();
        in.readTypedList(options, CriterionEntityOptionModel.CREATOR);
    }

    public List<CriterionTemplateModel> getCriteria() {
        return criteria;
    }

    public void setCriteria(List<CriterionTemplateModel> criteria) {
        this.criteria = criteria;
    }

    public List<CriterionEntityOptionModel> getOptions() {
        return options;
    }

    public void setOptions(List<CriterionEntityOptionModel> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(criteria);
        dest.writeTypedList(options);
    }

    public static final Parcelable.Creator<CriterionTemplateListModel> CREATOR = new Parcelable.Creator<CriterionTemplateListModel>() {
        @Override
        public CriterionTemplateListModel createFromParcel(Parcel parcel) {
            return new CriterionTemplateListModel(parcel);
        }

        @Override
        public CriterionTemplateListModel[] newArray(int i) {
            return new CriterionTemplateListModel[i];
        }
    };
}
