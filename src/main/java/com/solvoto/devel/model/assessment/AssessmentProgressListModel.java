/*
 * Wraps a list of AssessmentProgressResponseHashModel items so the whole list can travel through
 * an Android Parcel as one object. The public constructor leaves the list null until
 * setProgressList is called. writeToParcel writes the list as a typed list, and the CREATOR
 * rebuilds it through the private Parcel constructor into a new ArrayList.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AssessmentProgressListModel implements Parcelable {

    //region - Properties
    private List<AssessmentProgressResponseHashModel> progressList;
    //endregion - Properties

    //region - Constructors
    public AssessmentProgressListModel() {
    }
    //endregion - Constructors

    //region - Getters/Setters
    public List<AssessmentProgressResponseHashModel> getProgressList() {
        return progressList;
    }

    public void setProgressList(List<AssessmentProgressResponseHashModel> progressList) {
        this.progressList = progressList;
    }
    //endregion - Getters/Setters

    //region - Parcelable
    private AssessmentProgressListModel(Parcel in) {

        // readTypedList fills a list it is given rather than returning one, so the list must exist
        // before the call.
        this.progressList = new ArrayList<AssessmentProgressResponseHashModel>();
        in.readTypedList(this.progressList, AssessmentProgressResponseHashModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeTypedList writes a count followed by each element's own writeToParcel output, so
        // the constructor must read it back with readTypedList and the same element CREATOR.
        dest.writeTypedList(this.progressList);
    }

    public static final Parcelable.Creator<AssessmentProgressListModel> CREATOR = new Parcelable.Creator<AssessmentProgressListModel>() {

        public AssessmentProgressListModel createFromParcel(Parcel parcel) {
            return new AssessmentProgressListModel(parcel);
        }

        public AssessmentProgressListModel[] newArray(int size) {
            return new AssessmentProgressListModel[size];
        }
    };
    //endregion - Parcelable
}
