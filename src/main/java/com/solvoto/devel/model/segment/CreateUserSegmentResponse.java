/*
 * Carries the user count and segment id returned when a user segment is created, packed into a
 * Parcel as two ints by writeToParcel and unpacked by the private constructor that CREATOR calls.
 * userCount comes first here, so these two methods must stay matched to each other.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateUserSegmentResponse implements Parcelable {

    private int userCount;
    private int userSegmentId;

    public CreateUserSegmentResponse() {

    }

    /**
     * Mirrors writeToParcel: userCount is the first int in the parcel and userSegmentId the
     * second.
     */
    private CreateUserSegmentResponse(Parcel in) {
        userCount = in.readInt();
        userSegmentId = in.readInt();
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getUserSegmentId() {
        return userSegmentId;
    }

    public void setUserSegmentId(int userSegmentId) {
        this.userSegmentId = userSegmentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userCount);
        dest.writeInt(userSegmentId);
    }

    public static final Parcelable.Creator<CreateUserSegmentResponse> CREATOR = new Parcelable.Creator<CreateUserSegmentResponse>() {
        @Override
        public CreateUserSegmentResponse createFromParcel(Parcel parcel) {
            return new CreateUserSegmentResponse(parcel);
        }

        @Override
        public CreateUserSegmentResponse[] newArray(int i) {
            return new CreateUserSegmentResponse[i];
        }
    };
}
