package com.solvoto.devel.model.user;

import com.solvoto.devel.model.session.UserModel;

import java.util.List;

/**
 * One page of a book's users, and whether more pages follow.
 */
public class UserListResponseModel {

    private boolean hasMore;
    private List<UserModel> users;

    public boolean isHasMore() {
        return hasMore;
    }

    public List<UserModel> getUsers() {
        return users;
    }
}
