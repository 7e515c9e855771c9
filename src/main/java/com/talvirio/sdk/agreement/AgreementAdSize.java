package com.talvirio.sdk.agreement;

/**
 * Target size for choosing a VAST media file and companion ad.
 */
public class AgreementAdSize {

    private int width;
    private int height;

    /**
     * Compared with MediaFile and Companion sizes by the sum of width and height differences.
     */
    public AgreementAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
