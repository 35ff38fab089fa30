/*
 * Describes one survey question: its label, tip text, answer type, whether it must be answered,
 * and its sort order. Values are set in the constructor, and no setters are provided.
 */
package com.solvoto.devel.model.userData;

public class UserSurveyField {
    protected UserSurveyAnswerTypeEnum answerType;
    protected String label;
    protected String tipText;
    protected int sortOrder;
    protected boolean required;

    /**
     * Arguments come in a different order from the fields: label, tipText, answer type, required,
     * then sortOrder.
     */
    public UserSurveyField(String label, String tipText, UserSurveyAnswerTypeEnum userSurveyAnswerTypeEnum,
                           boolean required, int sortOrder) {
        this.label = label;
        this.tipText = tipText;
        this.answerType = userSurveyAnswerTypeEnum;
        this.required = required;
        this.sortOrder = sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public String getTipText() {
        return tipText;
    }

    public UserSurveyAnswerTypeEnum getAnswerType() {
        return answerType;
    }

    public boolean isRequired() {
        return required;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
