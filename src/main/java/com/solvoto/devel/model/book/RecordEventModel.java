/*
 * Describes one recorded metric event: which feature and entity it concerns, what happened, when,
 * and start and end positions for video. The setters fill the fields, and both video-position
 * setters divide their input by one thousand. writeToParcel and the private Parcel constructor
 * move the fields through a Parcel in one fixed order. getFeatureString turns the integer feature
 * code from MetricFeatureConstants into a readable name.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordEventModel implements Parcelable
{
    /**
     * Holds one of the MetricFeatureConstants codes. As a primitive it defaults to 0, which
     * getFeatureString reports as CONTENT.
     */
    private int                   featureTypeId;
    private MetricEventEnum       event;
    private MetricEntityTypeEnum entityType;
    private Integer               entityId;
    private Float startVideoPosition;
    private Float endVideoPosition;
    private Long  timestamp;

    public RecordEventModel()
    {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel is positional.
     * The two enums are read back through readParcelable with their own class loaders.
     */
    private RecordEventModel(Parcel parcel)
    {
        featureTypeId = parcel.readInt();
        entityId = parcel.readInt();
        timestamp = parcel.readLong();
        startVideoPosition = parcel.readFloat();
        endVideoPosition = parcel.readFloat();
        event = parcel.readParcelable(MetricEventEnum.class.getClassLoader());
        entityType = parcel.readParcelable(MetricEntityTypeEnum.class.getClassLoader());
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }


    public int getFeatureTypeId()
    {
        return featureTypeId;
    }

    /**
     * Maps the feature code to a name through a switch over MetricFeatureConstants. Codes with no
     * case, such as SUPPORT (12), STORAGE (13) or any negative number, keep the default UNKNOWN.
     */
    public String getFeatureString()
    {
        String featureName = "UNKNOWN";
        switch (featureTypeId)
        {
            case MetricFeatureConstants.CONTENT:
                featureName = "CONTENT";
                break;
            case MetricFeatureConstants.ANNOUNCEMENTS:
                featureName = "ANNOUNCEMENTS";
                break;
            case MetricFeatureConstants.HELPDESK:
                featureName = "HELPDESK";
                break;
            case MetricFeatureConstants.ASSESSMENT:
                featureName = "ASSESSMENT";
                break;
            case MetricFeatureConstants.USER_PROFILE:
                featureName = "USER_PROFILE";
                break;
            case MetricFeatureConstants.INVENTORY:
                featureName = "INVENTORY";
                break;
            case MetricFeatureConstants.COLLABORATE:
                featureName = "COLLABORATE";
                break;
            case MetricFeatureConstants.SURVEY:
                featureName = "SURVEY";
                break;
            case MetricFeatureConstants.CONTACTS:
                featureName = "CONTACTS";
                break;
            case MetricFeatureConstants.POSTER:
                featureName = "POSTER";
                break;
            case MetricFeatureConstants.TUTORIAL:
                featureName = "TUTORIAL";
                break;
            case MetricFeatureConstants.FORUM:
                featureName = "FORUM";
                break;
        }

        return featureName;
    }

    public void setFeatureTypeId(int featureTypeId)
    {
        this.featureTypeId = featureTypeId;
    }

    public MetricEventEnum getEvent()
    {
        return event;
    }

    public void setEvent(MetricEventEnum event)
    {
        this.event = event;
    }

    public MetricEntityTypeEnum getEntityType()
    {
        return entityType;
    }

    public void setEntityType(MetricEntityTypeEnum entityType)
    {
        this.entityType = entityType;
    }

    public Integer getEntityId()
    {
        return entityId;
    }

    public void setEntityId(Integer entityId)
    {
        this.entityId = entityId;
    }

    public Float getStartVideoPosition()
    {
        return startVideoPosition;
    }

    public void setStartVideoPosition(Float startVideoPosition)
    {
        // Divides by 1000 before storing, so 2500 is kept as 2.5. A null argument throws on
        // unboxing.
        this.startVideoPosition = startVideoPosition/ 1000;
    }

    public Float getEndVideoPosition()
    {
        return endVideoPosition;
    }

    public void setEndVideoPosition(Float endVideoPosition)
    {
        // Scaled the same way as the start position, so 90000 becomes 90.0.
        this.endVideoPosition = endVideoPosition/ 1000;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // entityId, timestamp and both video positions are unboxed here. All four must be set
        // before parceling, or a NullPointerException is thrown.
        dest.writeInt(featureTypeId);
        dest.writeInt(entityId);
        dest.writeLong(timestamp);
        dest.writeFloat(startVideoPosition);
        dest.writeFloat(endVideoPosition);
        dest.writeParcelable(event, flags);
        dest.writeParcelable(entityType, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public RecordEventModel createFromParcel(Parcel in)
        {
            return new RecordEventModel(in);
        }

        public RecordEventModel[] newArray(int size)
        {
            return new RecordEventModel[size];
        }
    };

}
