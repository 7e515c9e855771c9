package com.talvirio.sdk.ads.adapters.facebook;

/**
 * Endpoint for the server-side Facebook bidding request.
 */
public class Constant {

    public static final String URL_REQUEST_AD = "https://ssp.bidserver.example/ssp/ws/sdk/bidding/facebook";

}
