/*
 * A plain holder of display strings with public fields and matching getters and setters. duration
 * may be null, and VideoInfoLoader then leaves it out, while fileSize and resolution are joined as
 * they are.
 */
package unnamed;

/**
 * What the recordings list shows about a video, already formatted for display.
 */
public class VideoMetadata {
    public String duration;
    public String fileSize;
    public String resolution;

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getResolution() {
        return this.resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
