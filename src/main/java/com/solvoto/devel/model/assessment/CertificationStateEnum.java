/*
 * Lists the stages of a certificate, each with a numeric id that findById maps back to a constant.
 * Parcel transfer uses the ordinal instead of the id, so declaration order decides what a Parcel
 * holds.
 */
package com.solvoto.devel.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

public enum CertificationStateEnum implements Parcelable {

    NONE(0),
    NAME_NEEDED(1),
    GENERATING(2),
    READY(3);

    protected Integer id;

    CertificationStateEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Scans the constants in declaration order and returns the first whose id matches. Any unknown
     * id, for example 7, falls back to NONE.
     */
    public static CertificationStateEnum findById(int id) {
        for (CertificationStateEnum cse : values()) {
            if (cse.getId() == id) {
                return cse;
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

        // This writes the ordinal, not the id. The two agree for now (READY is ordinal 3 and id
        // 3), but reordering the constants changes the value sent.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<CertificationStateEnum> CREATOR = new Creator<CertificationStateEnum>() {

        public CertificationStateEnum createFromParcel(Parcel source) {
            // Indexes values() by the ordinal that was read, so any number outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return CertificationStateEnum.values()[source.readInt()];
        }

        public CertificationStateEnum[] newArray(int size) {
            return new CertificationStateEnum[size];
        }
    };
}
