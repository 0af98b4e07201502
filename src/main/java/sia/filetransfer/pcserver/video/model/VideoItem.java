/*
 * Holds five public text fields of video metadata, with no behaviour.
 */
package sia.filetransfer.pcserver.video.model;

/**
 * Class represents video
 */

public final class VideoItem {

    public String album;
    public String artist;
    public String displayName;
    public String genre;
    public String mimeType;
}
