/*
 * Pairs contact details with a hash string so both can travel in one Android Parcel. The setters
 * fill the pair after the no-argument constructor. The Parcel constructor reads back the string
 * and then the nested details object, the order writeToParcel writes them.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a contact's details with the hash string that comes with them.
 */
public class ContactDetailsHashModel implements Parcelable {
    private String hash;
    private ContactDetailsModel data;

    public ContactDetailsHashModel() {
    }

    protected ContactDetailsHashModel(Parcel in) {
        hash = in.readString();
        // The details' class loader lets the Parcel locate ContactDetailsModel's CREATOR. Details
        // written as null come back as null.
        data = in.readParcelable(ContactDetailsModel.class.getClassLoader());
    }

    public ContactDetailsModel getData() {
        return data;
    }

    public void setData(ContactDetailsModel data) {
        this.data = data;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hash first, then data, the order the Parcel constructor reads.
        dest.writeString(hash);
        dest.writeParcelable(data, flags);
    }

    /**
     * Android finds this static field by name when unparceling. createFromParcel only delegates to
     * the protected Parcel constructor, so all reading logic lives there.
     */
    public static final Creator<ContactDetailsHashModel> CREATOR = new Creator<ContactDetailsHashModel>() {
        @Override
        public ContactDetailsHashModel createFromParcel(Parcel in) {
            return new ContactDetailsHashModel(in);
        }

        @Override
        public ContactDetailsHashModel[] newArray(int size) {
            return new ContactDetailsHashModel[size];
        }
    };
}
