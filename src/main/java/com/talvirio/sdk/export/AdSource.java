package com.talvirio.sdk.export;

import java.util.HashMap;
import java.util.Map;

/**
 * The int flag of an ad source (network) name, as sent in mediation logs and Firebase events.
 */
public class AdSource {

    /**
     * Names are matched exactly and case-sensitively, so "admob" gives -1. Changing a number
     * changes what the logs and events report for that source.
     */
    private static final Map<String, Integer> FLAGS = new HashMap<>();

    static {
        FLAGS.put("Telnono", 0);
        FLAGS.put("AdMob", 1);
        FLAGS.put("Facebook", 2);
        FLAGS.put("GoogleDFP", 3);
        FLAGS.put("AppLovin", 4);
        FLAGS.put("AppLovinMediation", 5);
        FLAGS.put("IronSource", 6);
        FLAGS.put("Vungle", 7);
        FLAGS.put("UnityAds", 8);
        FLAGS.put("InMobi", 9);
        FLAGS.put("Fyber", 10);
        FLAGS.put("Smaato", 11);
        FLAGS.put("PubNative", 12);
        FLAGS.put("StartApp", 13);
        FLAGS.put("TikTok", 14);
        FLAGS.put("MoPub", 15);
        FLAGS.put("Criteo", 16);
    }

    /**
     * The flag of the source name, or -1 for null or an unknown name.
     */
    public static int getAdSourceFlag(String sourceName) {
        Integer flag = sourceName == null ? null : FLAGS.get(sourceName);
        // The null check avoids unboxing a missing entry, which would throw.
        return flag == null ? -1 : flag;
    }
}
