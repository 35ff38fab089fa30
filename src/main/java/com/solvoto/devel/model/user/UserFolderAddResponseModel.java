/*
 * Carries the result of adding a user folder: a folder id and a folders hash model. It is
 * parcelled as an int followed by the nested Parcelable, and the private constructor reads them
 * back in that order through CREATOR.
 */
package com.solvoto.devel.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.community.CommunityFoldersHashModel;

public class UserFolderAddResponseModel implements Parcelable {
    private int folderId;
    private CommunityFoldersHashModel folders;

    public UserFolderAddResponseModel() { }

    private UserFolderAddResponseModel(Parcel in) {
        folderId = in.readInt();
        // The nested model's class is found through its class loader. A null folders value written
        // on the other side reads back as null.
        folders = in.readParcelable(CommunityFoldersHashModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderId);
        dest.writeParcelable(folders, flags);
    }

    /**
     * CREATOR has the raw Creator type, so callers using it get Object from createFromParcel
     * unless they cast. The anonymous class's own methods still return UserFolderAddResponseModel.
     */
    public static final Creator CREATOR = new Creator() {
        public UserFolderAddResponseModel createFromParcel(Parcel in) {
            return new UserFolderAddResponseModel(in);
        }

        public UserFolderAddResponseModel[] newArray(int size) {
            return new UserFolderAddResponseModel[size];
        }
    };

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public CommunityFoldersHashModel getFolders() {
        return folders;
    }

    public void setFolders(CommunityFoldersHashModel folders) {
        this.folders = folders;
    }
}
