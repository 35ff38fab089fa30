/*
 * Holds one page of semi-anonymous user summaries, together with site summaries and a hasMore
 * flag. writeToParcel writes the flag as an int, then the sites, then the users. The private
 * constructor reached through CREATOR reads them in the same order, rebuilding each list through
 * its element class's CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.site.SiteSummaryModel;

import java.util.ArrayList;
import java.util.List;

public class UserSemiAnonymousSummaryListModel implements Parcelable {

    private boolean hasMore;
    private List<SiteSummaryModel> sites;
    private List<UserSemiAnonymousSummaryModel> users;

    public UserSemiAnonymousSummaryListModel() {

    }

    private UserSemiAnonymousSummaryListModel(Parcel in) {
        // The flag is read first because writeToParcel writes it first; any non-zero int becomes
        // true.
        hasMore = in.readInt() != 0;
        sites = new ArrayList<>();
        // Sites must be read before users. Both are typed lists, and reading them in the other
        // order would hand site data to UserSemiAnonymousSummaryModel.CREATOR.
        in.readTypedList(sites, SiteSummaryModel.CREATOR);
        users = new ArrayList<>();
        in.readTypedList(users, UserSemiAnonymousSummaryModel.CREATOR);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<SiteSummaryModel> getSites() {
        return sites;
    }

    public void setSites(List<SiteSummaryModel> sites) {
        this.sites = sites;
    }

    public List<UserSemiAnonymousSummaryModel> getUsers() {
        return users;
    }

    public void setUsers(List<UserSemiAnonymousSummaryModel> users) {
        this.users = users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore ? 1 : 0);
        dest.writeTypedList(sites);
        dest.writeTypedList(users);
    }

    public static final Parcelable.Creator<UserSemiAnonymousSummaryListModel> CREATOR = new Parcelable.Creator<UserSemiAnonymousSummaryListModel>() {
        @Override
        public UserSemiAnonymousSummaryListModel createFromParcel(Parcel parcel) {
            return new UserSemiAnonymousSummaryListModel(parcel);
        }

        @Override
        public UserSemiAnonymousSummaryListModel[] newArray(int i) {
            return new UserSemiAnonymousSummaryListModel[i];
        }
    };
}
