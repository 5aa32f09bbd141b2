/*
 * Holds one video's descriptive fields as strings, plus a database flag, and carries them between
 * screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR links the two so Android can rebuild tracks taken from
 * intents.
 */
package zalnetec.hdvideoplayer.maxplayer.Controller.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One video as the lists, the player and the tools menu pass it around ("EXTRA_TRACK",
 * "EXTRA_VIDEOS"). A media-store video keeps its media-store id; a favourite keeps its track_id.
 */
public class MediaTrack implements Parcelable {

    private String id;
    private String type;
    private String title;
    private String path;
    private String duration;
    private String date;
    private String resolution;
    private String bucketId;
    private String bucketName;
    private String artwork;
    /**
     * Set by trackFromCursor for tracks built from a favourites row; it travels through the parcel
     * as 1 or 0.
     */
    private boolean fromDatabase;
    private String directory;
    private String displayName;

    public MediaTrack() {
    }

    /**
     * Must read in the same order, and with the same types, as writeToParcel writes; swapping two
     * reads would put, say, the title into the path, and a missing read would shift every later
     * field.
     */
    protected MediaTrack(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        path = in.readString();
        duration = in.readString();
        date = in.readString();
        resolution = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        artwork = in.readString();
        // The boolean travels as an int, and any nonzero value reads as true.
        fromDatabase = in.readInt() != 0;
        directory = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeString(date);
        dest.writeString(resolution);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeString(artwork);
        // Written as an int because the Parcel constructor reads it back with readInt.
        dest.writeInt(fromDatabase ? 1 : 0);
        dest.writeString(directory);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<MediaTrack> CREATOR = new Creator<MediaTrack>() {
        @Override
        public MediaTrack createFromParcel(Parcel in) {
            return new MediaTrack(in);
        }

        @Override
        public MediaTrack[] newArray(int size) {
            // Every slot of the new array starts as null.
            return new MediaTrack[size];
        }
    };

    /** The folder that holds the file at getPath(). */
    public String getFolderPath() {
        // File.getParent gives everything before the last separator: /sdcard/Movies/a.mp4 yields
        // /sdcard/Movies, while a bare name such as a.mp4 yields null.
        return new File(path).getParent();
    }

    /**
     * For a media-store video this is the media-store id, which renameTrack parses as a long to
     * build the store's URI.
     */
    public String getMediaId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * renameTrack compares this with "media" to decide whether to rename the title in the media
     * store as well.
     */
    public String getSourceType() {
        return type;
    }

    public void setSourceType(String type) {
        this.type = type;
    }

    /**
     * Writes the same field as setSourceType; trackFromCursor uses this one.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
