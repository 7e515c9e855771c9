/*
 * Mutable record of one paid event, filled through setters. Six fields have both a getter and a
 * setter; placementId and sourceId have only setters, so they cannot be read back through this
 * class.
 */
package com.talvirio.sdk.entity;

/**
 * Paid event of a network ad: revenue per impression in USD and the network that served it.
 */
public class AdRevenueEntity {

    private String placementId;
    /**
     * Held as a double; currency and precisionType are separate strings, so the number carries
     * neither a unit nor a precision by itself.
     */
    private double revenue;
    private String format;
    private String currency;
    private String precisionType;
    private String sourceId;
    /**
     * network and networkId are set independently; nothing here ties one to the other.
     */
    private String network;
    private String networkId;

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecisionType() {
        return precisionType;
    }

    public void setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
