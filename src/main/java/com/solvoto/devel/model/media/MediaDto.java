/*
 * Holds the metadata of one media item (image, video or document) and derives display strings and
 * URLs from it. Values are set through chained with-methods, each of which assigns one field and
 * returns the same instance, and are read back through getters. The type string picks the branch
 * in the is-methods, the thumbnail and the download URL. The bitrates array decides whether a
 * video counts as ready. Each URL is built by concatenating a domain fragment, the object key, an
 * optional quality suffix and an extension, with no separator added between them.
 */
package com.solvoto.devel.model.media;

import com.solvoto.devel.helper.TimeFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MediaDto {

    /**
     * The constant names are matched case-insensitively against the type string by isImage,
     * isVideo and isDocument.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        DOCUMENT;
    }

    /**
     * NA adds no size suffix in getDownloadUrl; each other constant appends its number after a
     * hyphen, as in -640.
     */
    public enum VideoQuality {
        NA,
        Q320,
        Q640,
        Q800,
        Q1280;
    }

    public enum VideoCaptionLanguage {
        ENGLISH,
        FRENCH,
        SPANISH,
        GERMAN;
    }

    protected int id;
    protected int bookId;
    protected double duration;
    protected String type;
    /**
     * Read by position: the first three entries count toward isVideoReady and the fourth toward
     * isQuickVideoReady, so it must be non-null before either is called on a video.
     */
    protected int[] bitrates;

    /**
     * Each fragment is prefixed to the object key with no separator, so any separator must already
     * be part of the fragment.
     */
    protected String streamDomainUrlFragment;
    protected String originDomainUrlFragment;
    protected String downloadDomainUrlFragment;

    protected String displayName;
    protected Date createdDate;
    protected int fileSize;
    protected String readableFileSize;

    /**
     * Starts as an empty map, but withVideoComponents replaces the reference with the caller's map
     * rather than copying its entries.
     */
    protected Map<String, String> videoComponents = new HashMap<String, String>();

    protected String objectKeyWithoutExtension;
    protected String extension;

    public MediaDto withId(int id) {
        this.id = id;
        return this;
    }

    public MediaDto withBookId(int bookId) {
        this.bookId = bookId;
        return this;
    }

    public MediaDto withDuration(double duration) {
        this.duration = duration;
        return this;
    }

    public MediaDto withType(String type) {
        this.type = type;
        return this;
    }

    public MediaDto withBitrates(int[] bitrates) {
        this.bitrates = bitrates;
        return this;
    }

    public MediaDto withDownloadDomainUrlFragment(String downloadDomainUrlFragment) {
        this.downloadDomainUrlFragment = downloadDomainUrlFragment;
        return this;
    }

    public MediaDto withOriginDomainUrlFragment(String originDomainUrlFragment) {
        this.originDomainUrlFragment = originDomainUrlFragment;
        return this;
    }

    public MediaDto withStreamDomainUrlFragment(String streamDomainUrlFragment) {
        this.streamDomainUrlFragment = streamDomainUrlFragment;
        return this;
    }

    public MediaDto withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public MediaDto withCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public MediaDto withFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public MediaDto withReadableFileSize(String readableFileSize) {
        this.readableFileSize = readableFileSize;
        return this;
    }

    public MediaDto withVideoComponents(Map<String, String> videoComponents) {
        this.videoComponents = videoComponents;
        return this;
    }

    public MediaDto withObjectKeyWithoutExtension(String objectKeyWithoutExtension) {
        this.objectKeyWithoutExtension = objectKeyWithoutExtension;
        return this;
    }

    public MediaDto withExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getBookId() {
        return bookId;
    }

    public double getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public int[] getBitrates() {
        return bitrates;
    }

    public String getDownloadDomainUrlFragment() {
        return downloadDomainUrlFragment;
    }

    public String getOriginDomainUrlFragment() {
        return originDomainUrlFragment;
    }

    public String getStreamDomainUrlFragment() {
        return streamDomainUrlFragment;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getReadableFileSize() {
        return readableFileSize;
    }

    public Map<String, String> getVideoComponents() {
        return videoComponents;
    }

    public String getObjectKeyWithoutExtension() {
        return objectKeyWithoutExtension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Treats duration as seconds. 75.5 passes 75500 ms with the mm:ss pattern, and 4000 passes
     * 4000000 with the hour pattern. Exactly 3600 still takes the mm:ss branch, and zero or a
     * negative value skips formatting and returns 00:00.
     */
    public String getReadableDuration() {
        return (duration <= 0.0) ? "00:00" : (duration > 3600) ?
                TimeFormat.format("HH':'mm':'ss", (long)(duration * 1000)) :
                TimeFormat.format("mm':'ss", (long)(duration * 1000));
    }

    /**
     * Throws NullPointerException if withType was never called, as do the other type checks.
     */
    public boolean isImage() {
        return type.equalsIgnoreCase(MediaDto.MediaType.IMAGE.name());
    }

    public boolean isVideo() {
        return type.equalsIgnoreCase(MediaDto.MediaType.VIDEO.name());
    }

    /**
     * Sums only indexes 0 to 2, so {0, 0, 0, 500} is not ready here but is quick-ready below; an
     * empty array short-circuits before the sum.
     */
    public boolean isVideoReady() {
        return isVideo() && bitrates.length > 0 && sumArray(bitrates, 3) > 0;
    }

    /**
     * Requires exactly four entries, so a three-entry array is never quick-ready even with nonzero
     * bitrates.
     */
    public boolean isQuickVideoReady() {
        return isVideo() && bitrates.length == 4 && bitrates[3] > 0;
    }

    public boolean isDocument() {
        return type.equalsIgnoreCase(MediaDto.MediaType.DOCUMENT.name());
    }

    /**
     * Videos get a jpg named after the object key on the download domain; documents get an empty
     * string, which makes hasThumbnailUrl false.
     */
    public String getThumbnailUrl() {
        return isImage() ? this.getImageDownloadUrl() :
                isVideo() ? String.format("%s%s.jpg", downloadDomainUrlFragment, objectKeyWithoutExtension) : "";
    }

    public String getImageDownloadUrl() {
        return String.format("%s%s.%s", downloadDomainUrlFragment, objectKeyWithoutExtension, extension);
    }

    /**
     * Non-videos always get a URL, while a video that is neither ready nor quick-ready gets an
     * empty string. With origin o/, key k and Q640, a video yields o/k-640.mp4, while an image
     * with extension png yields o/k.png whatever quality is passed. For videos, videoQuality must
     * be non-null, since switching on null throws.
     */
    public String getDownloadUrl(VideoQuality videoQuality) {
        String downloadUrl = "";

        if (!isVideo() || isVideoReady() || isQuickVideoReady()) {
            String quality = "";

            if (isVideo()) {
                switch (videoQuality) {
                    case Q320:
                        quality = "-320";
                        break;

                    case Q640:
                        quality = "-640";
                        break;

                    case Q800:
                        quality = "-800";
                        break;

                    case Q1280:
                        quality = "-1280";
                        break;

                    default:
                        break;
                }
            }

            // Videos always use mp4 regardless of the stored extension.
            String suffix = type.equalsIgnoreCase("VIDEO") ? "mp4" : extension;
            downloadUrl = String.format("%s%s%s.%s", originDomainUrlFragment, objectKeyWithoutExtension, quality, suffix);
        }

        return downloadUrl;
    }

    public boolean hasThumbnailUrl() {
        String url = getThumbnailUrl();
        return url != null && url.length() > 0;
    }

    /**
     * Adds at most the first maxElementsToCount entries; a shorter array is summed whole.
     */
    private int sumArray(int[] arr, int maxElementsToCount) {
        int sum = 0;

        for (int i = 0; i < arr.length; i++) {
            if (i < maxElementsToCount) {
                sum += arr[i];
            }
        }

        return sum;
    }

    private int sumArray(int[] arr) {
        int sum = 0;
        for (int i : arr) {
            sum += i;
        }
        return sum;
    }
}
