/*
 * Models one criterion template: an id, an entity id and an entity type id, a title, left and
 * right expression descriptions, and the operators allowed between them. writeToParcel stores the
 * scalars, then each expression as a nested Parcelable, then the operator list. The private
 * constructor used by CREATOR reads them back in exactly that sequence, so both methods must
 * change together.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CriterionTemplateModel implements Parcelable {

    private int id;
    private int entityId;
    private int entityTypeId;
    private String title;
    private CriterionTemplateExpressionModel leftExpression;
    private CriterionTemplateExpressionModel rightExpression;
    private List<CriterionOperatorModel> operators;

    public CriterionTemplateModel() {

    }

    /**
     * The three ids are all untagged ints, so the order here must stay id, entityId, entityTypeId
     * to match writeToParcel. Any swap would mix up the ids without raising an error.
     */
    private CriterionTemplateModel(Parcel in) {
        id = in.readInt();
        entityId = in.readInt();
        entityTypeId = in.readInt();
        title = in.readString();
        // Both expressions are read with the CriterionTemplateExpressionModel class loader.
        // writeParcelable records the class name with each value, so either side may be null and
        // reads back as null.
        leftExpression = in.readParcelable(CriterionTemplateExpressionModel.class.getClassLoader());
        rightExpression = in.readParcelable(CriterionTemplateExpressionModel.class.getClassLoader());
        operators = new ArrayList<>();
        in.readTypedList(operators, CriterionOperatorModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(int entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CriterionTemplateExpressionModel getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(CriterionTemplateExpressionModel leftExpression) {
        this.leftExpression = leftExpression;
    }

    public CriterionTemplateExpressionModel getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(CriterionTemplateExpressionModel rightExpression) {
        this.rightExpression = rightExpression;
    }

    public List<CriterionOperatorModel> getOperators() {
        return operators;
    }

    public void setOperators(List<CriterionOperatorModel> operators) {
        this.operators = operators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(entityId);
        dest.writeInt(entityTypeId);
        dest.writeString(title);
        dest.writeParcelable(leftExpression, flags);
        dest.writeParcelable(rightExpression, flags);
        // The operator list goes last. writeTypedList writes a count and then each element through
        // its own writeToParcel, which the constructor undoes with CriterionOperatorModel.CREATOR.
        dest.writeTypedList(operators);
    }

    public static final Parcelable.Creator<CriterionTemplateModel> CREATOR = new Parcelable.Creator<CriterionTemplateModel>() {
        @Override
        public CriterionTemplateModel createFromParcel(Parcel parcel) {
            return new CriterionTemplateModel(parcel);
        }

        @Override
        public CriterionTemplateModel[] newArray(int i) {
            return new CriterionTemplateModel[i];
        }
    };
}
