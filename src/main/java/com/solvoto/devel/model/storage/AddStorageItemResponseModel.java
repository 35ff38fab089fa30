/*
 * Wraps the single storage item returned when an item is added, so it can be passed between
 * Android components in a Parcel. The item is written as a nested Parcelable and read back through
 * StorageItemModel's class loader, so the write and read sides must stay in step.
 */
package com.solvoto.devel.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class AddStorageItemResponseModel implements Parcelable {

    private StorageItemModel item;

    public AddStorageItemResponseModel() {
    }

    private AddStorageItemResponseModel(Parcel in) {
        // Reads back the one value that writeToParcel writes; an item written as null comes back
        // as null.
        this.item = in.readParcelable(StorageItemModel.class.getClassLoader());
    }

    public StorageItemModel getItem() {
        return item;
    }

    public void setItem(final StorageItemModel item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(item, flags);
    }

    public static final Creator CREATOR = new Creator() {
        public AddStorageItemResponseModel createFromParcel(Parcel in) {
            return new AddStorageItemResponseModel(in);
        }

        public AddStorageItemResponseModel[] newArray(int size) {
            return new AddStorageItemResponseModel[size];
        }
    };

}
