package com.talvirio.sdk.crazycache.entity;

/**
 * Daily click limit of a placement.
 */
public class ClickLimitEntity {

    /**
     * There is no setter, so this is 0 when the config omits the field.
     */
    private int limit;

    public int getLimit() {
        return limit;
    }
}
