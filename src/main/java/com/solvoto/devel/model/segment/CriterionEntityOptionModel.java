/*
 * Describes one entity option for a criterion: an id, a type id, a label and its own child options
 * of the same type, which can nest to any depth. The whole tree is parceled recursively. Each
 * level writes its two ints and label, then a typed list that is read back with this class's own
 * CREATOR.
 */
package com.solvoto.devel.model.segment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity a criterion can be about (for example one book), with the entity's own sub-options.
 * The spinner header carries only a label.
 */
public class CriterionEntityOptionModel implements Parcelable {
    private int id;
    private int typeId;
    private String label;
    private List<CriterionEntityOptionModel> options;

    public CriterionEntityOptionModel() {
    }

    /**
     * Reads id, type id, label, then children. Reading the two ints in the other order would
     * silently swap id and type id.
     */
    protected CriterionEntityOptionModel(Parcel in) {
        id = in.readInt();
        typeId = in.readInt();
        label = in.readString();
        // readTypedList fills the list given to it, so options is never null after unparceling,
        // even for a leaf.
        options = new ArrayList<>();
        // Each child goes through this same constructor, so a tree of depth n nests n levels of
        // reads.
        in.readTypedList(options, CriterionEntityOptionModel.CREATOR);
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<CriterionEntityOptionModel> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeString(label);
        // Each child writes its own fields and children, so the whole subtree is written in one
        // call.
        dest.writeTypedList(options);
    }

    public static final Creator<CriterionEntityOptionModel> CREATOR = new Creator<CriterionEntityOptionModel>() {
        @Override
        public CriterionEntityOptionModel createFromParcel(Parcel in) {
            return new CriterionEntityOptionModel(in);
        }

        @Override
        public CriterionEntityOptionModel[] newArray(int size) {
            return new CriterionEntityOptionModel[size];
        }
    };
}
