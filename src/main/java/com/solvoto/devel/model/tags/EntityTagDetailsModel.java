/*
 * Carries one tag's details between Android components as a Parcelable. writeToParcel writes id,
 * typeId, label and then the option list, and the private Parcel constructor reads them back in
 * that same order. CREATOR is what Android calls to rebuild the object. Any added field must go at
 * the same position in both methods, or every later read picks up the wrong bytes.
 */
package com.solvoto.devel.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag that can be put on an entity: its id (sent as tagId), type (TagTypeEnum id), label and all
 * of its options with the viewer's tagging state.
 */
public class EntityTagDetailsModel implements Parcelable {
    private int id;
    private int typeId;
    private String label;
    private List<EntityTagOptionDetailsModel> options;

    public EntityTagDetailsModel() {
    }

    private EntityTagDetailsModel(Parcel in) {
        id = in.readInt();
        typeId = in.readInt();
        label = in.readString();
        // A fresh list is created first because readTypedList fills the list it is given, so
        // getOptions() returns a list rather than null after unparcelling.
        options = new ArrayList<EntityTagOptionDetailsModel>();
        // Each option is rebuilt by its own CREATOR, in the order writeTypedList wrote them.
        in.readTypedList(options, EntityTagOptionDetailsModel.CREATOR);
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

    public List<EntityTagOptionDetailsModel> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(typeId);
        dest.writeString(label);
        dest.writeTypedList(options);
    }

    public static final Creator<EntityTagDetailsModel> CREATOR = new Creator<EntityTagDetailsModel>() {
        @Override
        public EntityTagDetailsModel createFromParcel(Parcel in) {
            return new EntityTagDetailsModel(in);
        }

        @Override
        public EntityTagDetailsModel[] newArray(int size) {
            return new EntityTagDetailsModel[size];
        }
    };
}
