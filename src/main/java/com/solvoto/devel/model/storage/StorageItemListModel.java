/*
 * Holds one page of a storage listing: the folder being shown, its child items, and a flag saying
 * whether more items follow. writeToParcel and the Parcel constructor must handle the three fields
 * in the same order: the flag as an int, then the parent folder, then the typed list.
 */
package com.solvoto.devel.model.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StorageItemListModel implements Parcelable {

    private boolean hasMore;
    private StorageItemModel parentFolder;
    private List<StorageItemModel> items;

    public StorageItemListModel() {
    }

    public StorageItemListModel(Parcel in) {
        // Booleans travel as ints: any non-zero value reads as true, which matches the 1 or 0 that
        // writeToParcel writes.
        hasMore = in.readInt() != 0;
        parentFolder = in.readParcelable(StorageItemModel.class.getClassLoader());
        items = new ArrayList<>();
        // readTypedList fills the fresh list through StorageItemModel.CREATOR and does not read
        // element types from the stream, so the writer must use writeTypedList to match.
        in.readTypedList(items, StorageItemModel.CREATOR);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public StorageItemModel getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(final StorageItemModel parentFolder) {
        this.parentFolder = parentFolder;
    }

    public List<StorageItemModel> getItems() {
        return items;
    }

    public void setItems(final List<StorageItemModel> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeParcelable(parentFolder, flags);
        dest.writeTypedList(items);
    }

    public static final Creator CREATOR = new Creator() {
        public StorageItemListModel createFromParcel(Parcel in) {
            return new StorageItemListModel(in);
        }

        public StorageItemListModel[] newArray(int size) {
            return new StorageItemListModel[size];
        }
    };

}
