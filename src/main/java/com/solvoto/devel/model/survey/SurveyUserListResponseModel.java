package com.solvoto.devel.model.survey;

import com.solvoto.devel.model.session.UserModel;

import java.util.List;

/**
 * Response of the survey users call: the users who have progress on a survey.
 */
public class SurveyUserListResponseModel {

    private List<UserModel> users;

    public List<UserModel> getUsers() {
        return users;
    }
}
