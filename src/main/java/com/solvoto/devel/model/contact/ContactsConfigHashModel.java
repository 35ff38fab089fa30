/*
 * Keeps a book's contacts config together with its hash string and parcels the two as one value.
 * The setters fill both fields after the no-argument constructor. The protected constructor,
 * reached through CREATOR, rebuilds them from a Parcel in the order writeToParcel writes them.
 */
package com.solvoto.devel.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs the contacts config of a book with the hash string that comes with it.
 */
public class ContactsConfigHashModel implements Parcelable {
    private String hash;
    private ContactsConfigModel data;

    public ContactsConfigHashModel() {
    }

    protected ContactsConfigHashModel(Parcel in) {
        hash = in.readString();
        // ContactsConfigModel's class loader is needed to resolve the nested object's CREATOR. A
        // null config round-trips as null.
        data = in.readParcelable(ContactsConfigModel.class.getClassLoader());
    }

    public ContactsConfigModel getData() {
        return data;
    }

    public void setData(ContactsConfigModel data) {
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
        // Forwarding flags writes the nested config under the same write flags as this wrapper.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<ContactsConfigHashModel> CREATOR = new Creator<ContactsConfigHashModel>() {
        @Override
        public ContactsConfigHashModel createFromParcel(Parcel in) {
            return new ContactsConfigHashModel(in);
        }

        @Override
        public ContactsConfigHashModel[] newArray(int size) {
            return new ContactsConfigHashModel[size];
        }
    };
}
