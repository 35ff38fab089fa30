/*
 * Lists exam states, each with a numeric id, and findById maps an id back to a constant, falling
 * back to NONE. For Parcels the ordinal is written and read, so declaration order is what must
 * stay stable.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

public enum ExamStateEnum implements Parcelable {

    NONE(0),
    IN_PROGRESS(1),
    FAILED(2),
    SUCCEEDED(3),
    GRADING(4);

    protected Integer id;

    ExamStateEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the first constant whose id matches, so 4 gives GRADING. An unmatched id such as -1
     * gives NONE.
     */
    public static ExamStateEnum findById(int id) {
        for (ExamStateEnum ese : values()) {
            if (ese.getId() == id) {
                return ese;
            }
        }

        return NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the ordinal, which currently equals the id for each of the five constants.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<ExamStateEnum> CREATOR = new Creator<ExamStateEnum>() {

        public ExamStateEnum createFromParcel(Parcel source) {
            // Uses the ordinal that was read as an index into values(), so any value outside 0 to
            // 4 throws ArrayIndexOutOfBoundsException.
            return ExamStateEnum.values()[source.readInt()];
        }

        public ExamStateEnum[] newArray(int size) {
            return new ExamStateEnum[size];
        }
    };
}
