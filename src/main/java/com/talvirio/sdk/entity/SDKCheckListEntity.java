package com.talvirio.sdk.entity;

/**
 * One app of the install check list: package name and whether it is installed.
 */
public class SDKCheckListEntity {

    /**
     * Built locally and only serialized into the request's appCheckList.
     */
    private String name;
    private boolean state;

    public void setName(String name) {
        this.name = name;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
