package com.talvirio.sdk.ads.adapters.facebook;

/**
 * Endpoint for the server-side Facebook bidding request. A setting: a run points it at its own
 * server.
 */
public class Constant {

    public static String URL_REQUEST_AD = "https://ssp.bidserver.example/ssp/ws/sdk/bidding/facebook";

}
