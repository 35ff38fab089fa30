/*
 * Carries a tag summary as a Parcelable: typeId, label and then the list of tagged options,
 * written and read in that order. Unlike the details model, it has no id, and its options are
 * plain TagOptionModel values without any tagging state. The private Parcel constructor must
 * mirror writeToParcel field for field.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag as shown on a message: its type (TagTypeEnum id), label and the tagged options only.
 */
public class EntityTagSummaryModel implements Parcelable {
    private int typeId;
    private String label;
    private List<TagOptionModel> options;

    public EntityTagSummaryModel() {
    }

    private EntityTagSummaryModel(Parcel in) {
        typeId = in.readInt();
        label = in.readString();
        // This list is never null after unparcelling, so callers can loop over getOptions()
        // without a check.
        options = new ArrayList<TagOptionModel>();
        in.readTypedList(options, TagOptionModel.CREATOR);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getLabel() {
        return label;
    }

    public List<TagOptionModel> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(label);
        // Each option writes its four fields through TagOptionModel.writeToParcel.
        dest.writeTypedList(options);
    }

    public static final Creator<EntityTagSummaryModel> CREATOR = new Creator<EntityTagSummaryModel>() {
        @Override
        public EntityTagSummaryModel createFromParcel(Parcel in) {
            return new EntityTagSummaryModel(in);
        }

        @Override
        public EntityTagSummaryModel[] newArray(int size) {
            return new EntityTagSummaryModel[size];
        }
    };
}
