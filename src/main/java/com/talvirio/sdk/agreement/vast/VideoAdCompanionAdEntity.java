package com.talvirio.sdk.agreement.vast;

/**
 * A VAST companion ad: its StaticResource image url (or the local path once cached), size and click-through.
 */
public class VideoAdCompanionAdEntity {

    private String imgUrl;
    /**
     * Width and height are 0 when the attribute is missing or not an integer.
     */
    private int width;
    private int height;
    /**
     * Null when absent; the player then falls back to the ad's linear click-through.
     */
    private String clickThrough;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
