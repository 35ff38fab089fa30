package com.solvoto.devel.model.segment;

import java.util.List;

/**
 * One criterion of a new user query as it is sent to the server. Ids left unset stay null and are
 * left out of the JSON.
 */
public class CriterionModel {
    private int id;
    private Integer entityId;
    private Integer entityTypeId;
    private Integer operatorId;
    private List<Object> leftValues;
    private List<Object> rightValues;

    public void setId(int id) {
        this.id = id;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public void setEntityTypeId(Integer entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public void setLeftValues(List<Object> leftValues) {
        this.leftValues = leftValues;
    }

    public void setRightValues(List<Object> rightValues) {
        this.rightValues = rightValues;
    }
}
