/*
 * Represents one search hit with its title, body, a video position, the matched user, a thumbnail
 * image, matching tags and the entities it references. It moves between Android components as a
 * Parcel: writeToParcel emits the fields in a fixed order, and the private constructor, reached
 * through CREATOR, reads them back in that same order. Nested objects travel as Parcelables and
 * the references as a typed list.
 */
package com.solvoto.devel.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvoto.devel.model.book.ImageModel;
import com.solvoto.devel.model.session.UserSummaryModel;
import com.solvoto.devel.model.tags.EntityTagInfoDetailsModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultModelV2 implements Parcelable {

    private String title;
    private String body;
    private float videoPosition;
    private UserSummaryModel user;
    private ImageModel thumbnail;
    private List<EntityReferenceModel> entityReferences;
    private EntityTagInfoDetailsModel matchingTags;

    /**
     * Leaves every field null or zero until the setters are called.
     */
    public SearchResultModelV2() {

    }

    // Parcelling part
    private SearchResultModelV2(Parcel p) {
        // The read sequence must mirror writeToParcel exactly, since moving or adding a field on
        // one side only shifts every later read.
        this.title = p.readString();
        this.body = p.readString();
        this.videoPosition = p.readFloat();
        // Each nested object is read with its own class's loader, and a null written on the other
        // side comes back as null.
        this.user = p.readParcelable(UserSummaryModel.class.getClassLoader());
        this.thumbnail = p.readParcelable(ImageModel.class.getClassLoader());
        this.matchingTags = p.readParcelable(EntityTagInfoDetailsModel.class.getClassLoader());

        // Matching tags come before entity references here and in writeToParcel, unlike the field
        // declaration order.
        this.entityReferences = new ArrayList<>();
        p.readTypedList(this.entityReferences, EntityReferenceModel.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public float getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(float videoPosition) {
        this.videoPosition = videoPosition;
    }

    public UserSummaryModel getUser() {
        return user;
    }

    public void setUser(UserSummaryModel user) {
        this.user = user;
    }

    public ImageModel getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageModel thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<EntityReferenceModel> getEntityReferences() {
        return entityReferences;
    }

    public void setEntityReferences(List<EntityReferenceModel> entityReferences) {
        this.entityReferences = entityReferences;
    }

    public EntityTagInfoDetailsModel getMatchingTags() {
        return matchingTags;
    }

    public void setMatchingTags(EntityTagInfoDetailsModel matchingTags) {
        this.matchingTags = matchingTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeFloat(this.videoPosition);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeParcelable(this.matchingTags, flags);
        // Written last so the typed list is the final block the constructor reads.
        dest.writeTypedList(this.entityReferences);
    }

    public static final Parcelable.Creator<SearchResultModelV2> CREATOR = new Parcelable.Creator<SearchResultModelV2>() {
        public SearchResultModelV2 createFromParcel(Parcel p) {
            return new SearchResultModelV2(p);
        }

        public SearchResultModelV2[] newArray(int size) {
            return new SearchResultModelV2[size];
        }
    };
}
