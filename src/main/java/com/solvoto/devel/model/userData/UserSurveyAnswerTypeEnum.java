/*
 * Names the answer kinds a survey field can take, each with an id and a label.
 */
package com.solvoto.devel.model.userData;

public enum UserSurveyAnswerTypeEnum {
    SHORT_TEXT(0, "ShortText"),
    LONG_TEXT(1, "LongText"),
    NUMBER(2, "Number"),
    DATE(3, "Date"),
    PHONE_NUMBER(4, "PhoneNumber"),
    EMAIL(5, "Email");

    private int id;
    private String label;

    UserSurveyAnswerTypeEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares labels ignoring case, not ids or identity; a null argument throws
     * NullPointerException.
     */
    public boolean matches(UserSurveyAnswerTypeEnum userSurveyAnswerTypeEnum) {
        return getLabel().equalsIgnoreCase(userSurveyAnswerTypeEnum.getLabel());
    }
}
