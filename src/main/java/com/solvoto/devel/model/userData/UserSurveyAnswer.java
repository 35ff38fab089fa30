package com.solvoto.devel.model.userData;

/**
 * This class would be used to store the Answer
 * for the {@link UserSurveyField} provided.
 */
public class UserSurveyAnswer {
    protected UserSurveyField referenceField;

    protected String answer;

    /**
     * The referenced field is fixed here. The answer stays null until setAnswer is called.
     */
    public UserSurveyAnswer(UserSurveyField surveyField) {
        this.referenceField = surveyField;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
