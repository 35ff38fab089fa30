/*
 * Holds one attachment's metadata (sizes, dimensions, text fields, processing timestamps, state
 * values, and lists of variations, captions and transcripts) and makes it Parcelable so it can be
 * passed between Android components. writeToParcel flattens every field into a Parcel in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so the two methods must always change together. Audio variations are themselves
 * AttachmentModel instances, so parceling recurses through the same pair of methods.
 */
package com.solvoto.devel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters do no validation, and list getters hand out the stored list itself, so a caller who
 * changes a returned list changes this object.
 */
public class AttachmentModel implements Parcelable
{

    private int id;
    /**
     * Kept as a long and parceled with writeLong, so sizes above Integer.MAX_VALUE survive the
     * round trip even though one setter takes an int.
     */
    private long fileSize;
    private ImageModel favIcon;
    private ThumbnailModel thumbnail;
    /**
     * The list fields stay null after the no-argument constructor until a setter runs, but are
     * never null on an instance rebuilt from a Parcel, because that constructor assigns a new
     * ArrayList before filling each one.
     */
    private List<CaptionDataModel> captions;
    private String title;
    private AttachmentTypeEnum type;
    private TranscodingStateEnum transcodingState;
    private TranscriptStateEnum transcriptState;
    private List<TranscriptModel> transcripts;
    private String url;
    private int height;
    private String description;
    private String domain;
    private String link;
    private boolean canStreamSource;
    private List<VideoVariationModel> variations;
    private int width;
    private int voiceProfileLocationId;
    private long processingEstimatedCompletionTime;
    private long processingStartTime;
    private int languageTypeId;
    /**
     * Entries have the same type as their owner, so each carries its own nested lists and is
     * parceled recursively.
     */
    private List<AttachmentModel> audioVariations;

    public AttachmentModel()
    {
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them; a Parcel has no field names, so
     * adding, removing or moving a read without the matching write shifts every later value and
     * yields wrong data or an exception.
     */
    public AttachmentModel(Parcel in)
    {
        id = in.readInt();
        height = in.readInt();
        width = in.readInt();
        voiceProfileLocationId = in.readInt();
        fileSize = in.readLong();
        processingEstimatedCompletionTime = in.readLong();
        processingStartTime = in.readLong();
        title = in.readString();
        url = in.readString();
        description = in.readString();
        domain = in.readString();
        link = in.readString();
        // Booleans travel as an int, 1 for true and 0 for false, and any non-zero value reads back
        // as true.
        canStreamSource = in.readInt() != 0;
        // Each nested object is read with its own class's loader so the Parcel can instantiate it;
        // a null written by writeParcelable comes back as null.
        favIcon = in.readParcelable(ImageModel.class.getClassLoader());
        thumbnail = in.readParcelable(ThumbnailModel.class.getClassLoader());
        type = in.readParcelable(AttachmentTypeEnum.class.getClassLoader());
        transcodingState = in.readParcelable(TranscodingStateEnum.class.getClassLoader());
        transcriptState = in.readParcelable(TranscriptStateEnum.class.getClassLoader());
        variations = new ArrayList<VideoVariationModel>();
        in.readTypedList(variations, VideoVariationModel.CREATOR);
        captions = new ArrayList<CaptionDataModel>();
        in.readTypedList(captions, CaptionDataModel.CREATOR);
        transcripts = new ArrayList<TranscriptModel>();
        in.readTypedList(transcripts, TranscriptModel.CREATOR);
        // languageTypeId sits between the transcripts and the audio variations in the stream,
        // matching its place in writeToParcel rather than its place among the field declarations.
        languageTypeId = in.readInt();
        audioVariations = new ArrayList<AttachmentModel>();
        // Passes this class's own CREATOR, so each audio variation is rebuilt by this constructor
        // in turn.
        in.readTypedList(audioVariations, AttachmentModel.CREATOR);

    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public ImageModel getFavIcon()
    {
        return favIcon;
    }

    public void setFavIcon(ImageModel favIcon)
    {
        this.favIcon = favIcon;
    }

    public ThumbnailModel getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(ThumbnailModel thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public List<CaptionDataModel> getCaptions()
    {
        return captions;
    }

    public void setCaptions(List<CaptionDataModel> captions)
    {
        this.captions = captions;
    }

    public List<TranscriptModel> getTranscripts()
    {
        return transcripts;
    }

    public void setTranscripts(List<TranscriptModel> transcripts)
    {
        this.transcripts = transcripts;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    /**
     * Widens the int into the long field, so setFileSize(1024) stores 1024L; the long overload
     * further down takes larger sizes.
     */
    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public AttachmentTypeEnum getType()
    {
        return type;
    }

    public void setType(AttachmentTypeEnum type)
    {
        this.type = type;
    }

    public TranscodingStateEnum getTranscodingState()
    {
        return transcodingState;
    }

    public void setTranscodingState(TranscodingStateEnum transcodingState)
    {
        this.transcodingState = transcodingState;
    }

    public TranscriptStateEnum getTranscriptState()
    {
        return transcriptState;
    }

    public void setTranscriptState(TranscriptStateEnum transcriptState)
    {
        this.transcriptState = transcriptState;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public boolean isCanStreamSource()
    {
        return canStreamSource;
    }

    public void setCanStreamSource(boolean canStreamSource)
    {
        this.canStreamSource = canStreamSource;
    }

    public List<VideoVariationModel> getVariations()
    {
        return variations;
    }

    public void setVariations(List<VideoVariationModel> variations)
    {
        this.variations = variations;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getVoiceProfileLocationId()
    {
        return voiceProfileLocationId;
    }

    public void setVoiceProfileLocationId(int voiceProfileLocationId)
    {
        this.voiceProfileLocationId = voiceProfileLocationId;
    }

    public long getProcessingEstimatedCompletionTime()
    {
        return processingEstimatedCompletionTime;
    }

    public void setProcessingEstimatedCompletionTime(long processingEstimatedCompletionTime)
    {
        this.processingEstimatedCompletionTime = processingEstimatedCompletionTime;
    }

    public long getProcessingStartTime()
    {
        return processingStartTime;
    }

    public void setProcessingStartTime(long processingStartTime)
    {
        this.processingStartTime = processingStartTime;
    }

    public int getLanguageTypeId()
    {
        return languageTypeId;
    }

    /**
     * Assigns languageTypeId, the value getLanguageTypeId returns, although its name differs from
     * the getter's.
     */
    public void setLanguageTypeIds(int languageEnumId)
    {
        this.languageTypeId = languageEnumId;
    }

    public List<AttachmentModel> getAudioVariations()
    {
        return audioVariations;
    }

    public void setAudioVariations(List<AttachmentModel> audioVariations)
    {
        this.audioVariations = audioVariations;
    }

    @Override
    public int describeContents()
    {
        // Zero reports that no special contents such as file descriptors are flattened.
        return 0; 
    }

    /**
     * Writes ints, longs, strings, the boolean, nested Parcelables and lists; the Parcel
     * constructor depends on this exact sequence, so any change here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(voiceProfileLocationId);
        dest.writeLong(fileSize);
        dest.writeLong(processingEstimatedCompletionTime);
        dest.writeLong(processingStartTime);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(domain);
        dest.writeString(link);
        dest.writeInt(canStreamSource? 1 : 0);
        dest.writeParcelable(favIcon, flags);
        dest.writeParcelable(thumbnail, flags);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(transcodingState, flags);
        dest.writeParcelable(transcriptState, flags);
        // writeTypedList stores a count and then each element; the constructor reads the lists
        // back in this same order: variations, captions, transcripts.
        dest.writeTypedList(variations);
        dest.writeTypedList(captions);
        dest.writeTypedList(transcripts);
        dest.writeInt(languageTypeId);
        dest.writeTypedList(audioVariations);
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances, and the constructor also
     * passes it to readTypedList for audio variations, so it must return AttachmentModel objects.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AttachmentModel createFromParcel(Parcel in) {
            return new AttachmentModel(in);
        }

        // Allocates an array of the given size with every slot null, for Parcel code that reads
        // arrays of this type.
        public AttachmentModel[] newArray(int size) {
            return new AttachmentModel[size];
        }
    };

}
