/*
 * Defines three assessment answer kinds with fixed ids 1 to 3, looked up by findById, and parcels
 * them by ordinal.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

public enum AssessmentAnswerTypeEnum implements Parcelable {

    MULTIPLE_CHOICE(1),
	VIDEO(2),
	LONG_TEXT(3);

	private final int id;

	AssessmentAnswerTypeEnum(int id) {
		this.id = id;
	}

	/**
	 * Compares the id field directly; an unknown id such as 7 yields MULTIPLE_CHOICE.
	 */
	public static AssessmentAnswerTypeEnum findById(int id) {
		for(AssessmentAnswerTypeEnum aate : AssessmentAnswerTypeEnum.values()) {
			if (aate.id == id) {
				return aate;
			}
		}

		return AssessmentAnswerTypeEnum.MULTIPLE_CHOICE;
	}

	public int getId() {
		return id;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // LONG_TEXT is written as 2, its ordinal, not as its id 3; CREATOR reverses this by
        // indexing values().
        dest.writeInt(ordinal());
    }

    public static final Creator<AssessmentAnswerTypeEnum> CREATOR = new Creator<AssessmentAnswerTypeEnum>() {
        @Override
        public AssessmentAnswerTypeEnum createFromParcel(Parcel in) {
            return AssessmentAnswerTypeEnum.values()[in.readInt()];
        }

        @Override
        public AssessmentAnswerTypeEnum[] newArray(int size) {
            return new AssessmentAnswerTypeEnum[size];
        }
    };

}
