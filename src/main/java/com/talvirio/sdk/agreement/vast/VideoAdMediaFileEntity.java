package com.talvirio.sdk.agreement.vast;

/**
 * A VAST MediaFile: the video url (or the local path once cached), its MIME type and size.
 */
public class VideoAdMediaFileEntity {

    private String mediaFile;
    /**
     * The type attribute. A value containing mp4 makes this file preferred.
     */
    private String type;
    /**
     * 0 when the attribute is missing or not an integer.
     */
    private int width;
    private int height;

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
