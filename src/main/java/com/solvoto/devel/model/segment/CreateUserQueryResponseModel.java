/*
 * Holds the two integers returned after a user query is created, a query id and a user count, and
 * lets them travel through an Android Parcel. CREATOR rebuilds an instance through the private
 * Parcel constructor, which must read the fields in the same order that writeToParcel writes them.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateUserQueryResponseModel implements Parcelable {

    private int userQueryId;
    private int userCount;

    public CreateUserQueryResponseModel() {

    }

    /**
     * Reads userQueryId first and userCount second. Both are plain ints, so swapping either this
     * order or the one in writeToParcel would not fail but would silently exchange the two values.
     */
    private CreateUserQueryResponseModel(Parcel in) {
        userQueryId = in.readInt();
        userCount = in.readInt();
    }

    public int getUserQueryId() {
        return userQueryId;
    }

    public void setUserQueryId(int userQueryId) {
        this.userQueryId = userQueryId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userQueryId);
        dest.writeInt(userCount);
    }

    public static final Parcelable.Creator<CreateUserQueryResponseModel> CREATOR = new Parcelable.Creator<CreateUserQueryResponseModel>() {
        @Override
        public CreateUserQueryResponseModel createFromParcel(Parcel parcel) {
            return new CreateUserQueryResponseModel(parcel);
        }

        @Override
        public CreateUserQueryResponseModel[] newArray(int i) {
            return new CreateUserQueryResponseModel[i];
        }
    };
}
