package com.talvirio.sdk.export.entity;

/**
 * Requested ad size in dp. A fixed size is picked by flag: 1 is 320x50, 2 is 320x100, 3 is 300x250 and
 * 4 is -2x-1 (full width, automatic height).
 */
public class AdSize {

    private int width;
    private int height;

    /**
     * The getters box the int fields, so they never return null; an unset size reads 0.
     */
    public Integer getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the size of a fixed-size flag; any other flag leaves the size as it is.
     */
    public void setFixedSize(int flag) {
        switch (flag) {
            case 1:
                width = 320;
                height = 50;
                break;
            case 2:
                width = 320;
                height = 100;
                break;
            case 3:
                width = 300;
                height = 250;
                break;
            case 4:
                // Negative values are markers, not dp, so code that scales width and height must
                // handle them first.
                width = -2;
                height = -1;
                break;
            default:
                break;
        }
    }

    /**
     * True when no size was given.
     */
    public boolean isEmpty() {
        // Only 0x0 counts as empty. A size of 320x0 or -2x-1 is not empty.
        return width == 0 && height == 0;
    }
}
