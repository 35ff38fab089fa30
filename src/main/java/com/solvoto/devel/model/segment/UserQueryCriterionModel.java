/*
 * Holds one criterion of a user query and turns it into display text. Raw values and readable
 * labels are kept for each side. getLeftExpression and getRightExpression choose between an
 * expression template and those values, and generateExample joins the category title, entity name,
 * left text, operator label and right text into one line. All twelve fields travel through a
 * Parcel, written and read in the same fixed order.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserQueryCriterionModel implements Parcelable {

    private int criterionTypeId;
    private int entityId;
    private int entityTypeId;
    private String entityName;
    private String leftExpression;
    private String rightExpression;
    private CriterionCategoryModel category;
    private CriterionOperatorModel operator;
    /**
     * Only element zero of each value list is used for display in this class.
     */
    private List<Object> leftValues;
    private List<Object> rightValues;
    private List<String> readableLeftValues;
    private List<String> readableRightValues;

    public UserQueryCriterionModel() {

    }

    /**
     * Reads in the same order that writeToParcel writes. The four value lists use readList, which
     * restores each element from the type tag stored with it, so a value written as a Double comes
     * back as a Double.
     */
    private UserQueryCriterionModel(Parcel in) {
        criterionTypeId = in.readInt();
        entityId = in.readInt();
        entityTypeId = in.readInt();
        entityName = in.readString();
        leftExpression = in.readString();
        rightExpression = in.readString();
        category = in.readParcelable(CriterionCategoryModel.class.getClassLoader());
        operator = in.readParcelable(CriterionOperatorModel.class.getClassLoader());
        leftValues = new ArrayList<>();
        in.readList(leftValues, Object.class.getClassLoader());
        rightValues = new ArrayList<>();
        in.readList(rightValues, Object.class.getClassLoader());
        readableLeftValues = new ArrayList<>();
        in.readList(readableLeftValues, Object.class.getClassLoader());
        readableRightValues = new ArrayList<>();
        in.readList(readableRightValues, Object.class.getClassLoader());
    }

    public int getCriterionTypeId() {
        return criterionTypeId;
    }

    public void setCriterionTypeId(int criterionTypeId) {
        this.criterionTypeId = criterionTypeId;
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

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * With a non-empty template containing %s, the first readable label is preferred over the
     * first raw value. A template without %s, or with no values, is returned as is. With an empty
     * or null template, the result is the first readable label, then the first raw value's
     * toString, and null if both lists are empty or null. Example: template "Age %s", no labels
     * and values ["18"] gives "Age 18".
     */
    public String getLeftExpression() {
        String expression = null;

        if (!TextUtils.isEmpty(leftExpression)) {
            if (leftExpression.contains("%s") && getReadableLeftValues() != null && getReadableLeftValues().size() > 0) {
                // The template should hold a single %s. Only the first label is passed, and a
                // second specifier would make String.format throw MissingFormatArgumentException.
                expression = String.format(leftExpression, getReadableLeftValues().get(0));
            } else {
                if (leftExpression.contains("%s") && getLeftValues() != null && getLeftValues().size() > 0) {
                    // Raw left values come straight from the field, so a Double such as 18.0
                    // prints as "18.0", unlike on the right side.
                    expression = String.format(leftExpression, getLeftValues().get(0));

                } else {
                    expression = leftExpression;
                }
            }
        } else {
            if (getReadableLeftValues() != null && getReadableLeftValues().size() > 0) {
                expression = getReadableLeftValues().get(0);
            } else {
                if (getLeftValues() != null && getLeftValues().size() > 0) {
                    expression = getLeftValues().get(0).toString();
                }
            }
        }

        return expression;
    }

    public void setLeftExpression(String leftExpression) {
        this.leftExpression = leftExpression;
    }

    public String getRightExpression() {
        String expression = null;

        if (!TextUtils.isEmpty(rightExpression)) {
            if (rightExpression.contains("%s") && getReadableRightValues() != null && getReadableRightValues().size() > 0) {
                expression = String.format(rightExpression, getReadableRightValues().get(0));
            } else {
                if (rightExpression.contains("%s") && getRightValues() != null && getRightValues().size() > 0) {
                    // getRightValues first converts Doubles to Integers, so template "%s days"
                    // with raw value 30.0 and no labels gives "30 days".
                    expression = String.format(rightExpression, getRightValues().get(0));

                } else {
                    expression = rightExpression;
                }
            }
        } else {
            if (getReadableRightValues() != null && getReadableRightValues().size() > 0) {
                expression = getReadableRightValues().get(0);
            } else {
                if (getRightValues() != null && getRightValues().size() > 0) {
                    // This also goes through getRightValues, so a lone raw 2.0 becomes "2".
                    expression = getRightValues().get(0).toString();
                }
            }
        }

        return expression;
    }

    public void setRightExpression(String rightExpression) {
        this.rightExpression = rightExpression;
    }

    public CriterionCategoryModel getCategory() {
        return category;
    }

    public void setCategory(CriterionCategoryModel category) {
        this.category = category;
    }

    public CriterionOperatorModel getOperator() {
        return operator;
    }

    public void setOperator(CriterionOperatorModel operator) {
        this.operator = operator;
    }

    public List<Object> getLeftValues() {
        return leftValues;
    }

    public void setLeftValues(List<Object> leftValues) {
        this.leftValues = leftValues;
    }

    /**
     * Each call returns a new list, so changes made to the result never reach the stored values; a
     * null field stays null.
     */
    public List<Object> getRightValues() {
        if (rightValues == null) {
            return null;
        }

        List<Object> newValues = new ArrayList<>();

        // Double values are returned as whole numbers
        for (Object o : rightValues) {
            if(o instanceof Double) {
                Double d = (Double)o;
                // intValue truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
                newValues.add(d.intValue());
            } else {
                newValues.add(o);
            }
        }
        return newValues;
    }

    public void setRightValues(List<Object> rightValues) {
        this.rightValues = rightValues;
    }

    public List<String> getReadableLeftValues() {
        return readableLeftValues;
    }

    public void setReadableLeftValues(List<String> readableLeftValues) {
        this.readableLeftValues = readableLeftValues;
    }

    public List<String> getReadableRightValues() {
        return readableRightValues;
    }

    public void setReadableRightValues(List<String> readableRightValues) {
        this.readableRightValues = readableRightValues;
    }

    /**
     * category must be set, because its title is read without a null check. " - " opens a new
     * part, while a single space joins the operator to a left text and the right text to an
     * operator. Example: "Visits", entity "Shop", left "count", operator ">", right "5" gives
     * "Visits - Shop - count > 5". Without the left text it gives "Visits - Shop - > 5".
     */
    public String generateExample() {
        StringBuilder sb = new StringBuilder();

        sb.append(category.getTitle());

        if (!TextUtils.isEmpty(entityName)) {
            sb.append(" - " + entityName);
        }

        if (!TextUtils.isEmpty(getLeftExpression())) {
            sb.append(" - " + getLeftExpression());
        }

        if (operator != null) {
            if (TextUtils.isEmpty(getLeftExpression())) {
                sb.append(" - ");
            } else {
                sb.append(" ");
            }
            sb.append(operator.getLabel());
        }

        if (!TextUtils.isEmpty(getRightExpression())) {
            if (operator == null) {
                sb.append(" - ");
            } else {
                sb.append(" ");
            }
            sb.append(getRightExpression());
        }
        return sb.toString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(criterionTypeId);
        dest.writeInt(entityId);
        dest.writeInt(entityTypeId);
        dest.writeString(entityName);
        dest.writeString(leftExpression);
        dest.writeString(rightExpression);
        dest.writeParcelable(category, flags);
        dest.writeParcelable(operator, flags);
        // writeList stores each element with a type tag. Elements must be types a Parcel can
        // write, such as String, Integer or Double; any other type makes it throw a
        // RuntimeException.
        dest.writeList(leftValues);
        dest.writeList(rightValues);
        dest.writeList(readableLeftValues);
        dest.writeList(readableRightValues);
    }

    public static final Parcelable.Creator<UserQueryCriterionModel> CREATOR = new Parcelable.Creator<UserQueryCriterionModel>() {
        @Override
        public UserQueryCriterionModel createFromParcel(Parcel parcel) {
            return new UserQueryCriterionModel(parcel);
        }

        @Override
        public UserQueryCriterionModel[] newArray(int i) {
            return new UserQueryCriterionModel[i];
        }
    };
}
