package com.talvirio.sdk.setting.remote;

/**
 * The SSP endpoints. Each value is the method prefix DownloadManager reads ("POST:") followed by
 * the url; they are settings, so a run can point them at another server.
 */
public class RemoteSettings {
    /**
     * None of these fields is final, so a run can reassign them, and each request reads whatever
     * value was set last.
     */
    public static String configInfoUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/ad/config/info";
    /** ActionLogRequest appends "?actionType=", so this url carries no query. */
    public static String actionLogUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/mediation/action/log/v1_3";
    public static String BID_URL = "POST:http://ssp.mediation.example/ssp/ws/sdk/ad/bid";
    public static String BANNER_URL = "POST:http://ssp.mediation.example/ssp/ws/sdk/ad/banner";
    public static String EVENT_LOG_URL = "POST:http://ssp.mediation.example/ssp/ws/sdk/bidding/event";
    /** Fetched by the DSP screens to tell whether the tracking host is reachable (200). */
    public static String PROBE_URL = "https://tracking.example/dsp/ws/test";
}
