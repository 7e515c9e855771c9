/*
 * Pulls an advertiser identifier out of a loaded AdMob InterstitialAd by walking its fields with
 * reflection. parseAdMobObject() recurses into field values whose class name starts with
 * com.google.android.gms and inspects String fields: a tracking string yields a landing-page URL,
 * an HTML document is searched for adurl= parameters or a ClickThrough URL, and a "ca-app-pub-"
 * string is stored as the ad id. A found URL that points at a store details page is reduced to its
 * package name. getAdMobAdKeywords() runs the walk and returns the package name, falling back to
 * the URL.
 */
package com.talvirio.sdk.ads.rta;

import android.text.TextUtils;

import com.talvirio.sdk.ads.rta.entity.AdMobInfo;
import com.talvirio.sdk.log.AdLogger;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdMobAdParser {

    private final static String TAG = "AdMobAdParser";

    /**
     * Objects already visited during the current walk; checking it before recursing stops endless
     * loops when fields refer back to each other. Cleared after each getAdMobAdKeywords() call.
     */
    private List<Object> parsedObject = new ArrayList<>();

    /**
     * Marks the URL-encoded landing-page parameter inside the tracking string.
     */
    private static final String AD_URL_PREFIX = "Landing+Page+0=";


    private void analyticAdUrl(String adUrl, AdMobInfo adMobInfo) {
        if (TextUtils.isEmpty(adUrl)) {
            return;
        }
        String[] adUrlArrays = adUrl.split("&");
        for (String adurl : adUrlArrays) {
            if (adurl.contains(AD_URL_PREFIX)) {
                try {
                    adurl = adurl.replace(AD_URL_PREFIX, "");
                    adurl = URLDecoder.decode(adurl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdLogger.log(TAG + "found adUrl:" + adurl);
                adMobInfo.setAdUrl(adurl);
            }
        }
    }

    /**
     * HTML is consulted only when no usable URL exists yet, meaning it is empty or contains the
     * "ignore_this_destination" placeholder. The href search runs first, and the ClickThrough
     * search checks that condition again.
     */
    private void analyticHtml(String html, AdMobInfo adMobInfo) {
        if (TextUtils.isEmpty(adMobInfo.getAdUrl()) || adMobInfo.getAdUrl().contains("ignore_this_destination")){
            AdLogger.log(TAG + "not matched adUrl :" + adMobInfo.getAdUrl());
            tryToFindAdUrlByHref(html, adMobInfo);
            tryToFindAdUrlByClickThrough(html, adMobInfo);
            getAdPkgName(adMobInfo);
        } else {
            getAdPkgName(adMobInfo);
        }
    }

    private void getAdPkgName(AdMobInfo adMobInfo) {
        String adUrl = adMobInfo.getAdUrl();
        if (!TextUtils.isEmpty(adUrl) && !adUrl.contains("ignore_this_destination")) {
            try {
                adUrl = URLDecoder.decode(adUrl,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (adUrl.contains("intent://details") || adUrl.contains("play.google.com/store/apps/details")) {
                if (adUrl.contains("&")) {
                    String[] adUrlArrays = adUrl.split("&");
                    adUrl = adUrlArrays[0];
                } else if (adUrl.contains("#")) {
                    String[] adUrlArrays = adUrl.split("#");
                    adUrl = adUrlArrays[0];
                }
                int pkgIndex = adUrl.indexOf("id=");
                if (pkgIndex >= 0) {
                    adUrl = adUrl.substring(pkgIndex + 3);
                    AdLogger.log(TAG + "found packageName:" + adUrl);
                    adMobInfo.setPkgName(adUrl);
                }
            }
        }
    }

    /**
     * Returns capture group 1 of every match, without duplicates and in first-seen order, so each
     * pattern passed in must have one capture group.
     */
    private List<String> matchString(String content, String pattern) {
        List<String> list = new ArrayList<>();
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        String str = "";
        while (m.find()) {
            str = m.group(1);
            AdLogger.log(TAG + "matched string:" + str);
            if (!list.contains(str)) {
                list.add(str);
            }
        }
        return list;
    }

    private void tryToFindAdUrlByClickThrough(String html, AdMobInfo adMobInfo) {
        if (TextUtils.isEmpty(adMobInfo.getAdUrl()) || adMobInfo.getAdUrl().contains("ignore_this_destination")){
            // Undoes JavaScript hex escapes for <, >, = and & so that the ClickThrough pattern can
            // match markup embedded in script strings.
            html = html.replace("\\x3c", "<");
            html = html.replace("\\x3e", ">");
            html = html.replace("\\x3d", "=");
            html = html.replace("\\x26", "&");
            // The non-greedy group takes each CDATA body separately; the first non-empty one
            // becomes the URL.
            List<String> urls = matchString(html, "<ClickThrough><!\\[CDATA\\[(.*?)\\]\\]></ClickThrough>");
            if (urls.size() > 0) {
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)){
                        adMobInfo.setAdUrl(url);
                        break;
                    }
                }
            }
        }
    }

    /**
     * XML-unescapes each href value, splits it on '&', and takes the text after "adurl=" or the
     * escaped "adurl\x3d"; 6 and 9 are the lengths of those markers. The last href that carries
     * one wins. When any href exists, the result is written even if it is null.
     */
    private void tryToFindAdUrlByHref(String html, AdMobInfo adMobInfo) {
        List<String> lst;
        lst = matchString(html, "href=\"(.*?)\"");
        if (lst.size() > 0) {
            String adUrl = null;
            for (String s : lst) {
                s = unescapeXMLString(s);
                if (TextUtils.isEmpty(s)){
                    continue;
                }
                String[] hrefContentArrays = s.split("&");
                if (hrefContentArrays.length > 0) {
                    for (String tmp : hrefContentArrays) {
                        if (tmp.contains("adurl=")) {
                            int index = tmp.indexOf("adurl=");
                            adUrl = tmp.substring(index + 6);
                            break;
                        } else if (tmp.contains("adurl\\x3d")) {
                            int index = tmp.indexOf("adurl\\x3d");
                            adUrl = tmp.substring(index + 9);
                            break;
                        }
                    }
                }
            }
            adMobInfo.setAdUrl(adUrl);
        }
    }

    /**
     * Empty input returns null. Only one level of escaping is undone, because "&amp;" is replaced
     * last: "&amp;lt;" becomes "&lt;", not "<".
     */
    private String unescapeXMLString(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            String xmlStr = input;
            try {
                xmlStr = xmlStr.replace("&lt;", "<");
                xmlStr = xmlStr.replace("&gt;", ">");
                xmlStr = xmlStr.replace("&amp;", "&");
                xmlStr = xmlStr.replace("&apos;", "'");
                xmlStr = xmlStr.replace("&quot;", "\"");
            } catch (Exception e) {
                AdLogger.log(TAG + e.toString());
            }

            return xmlStr;
        }
    }

    /**
     * Any exception during the walk yields null. The finally block empties the visited list so the
     * next call starts fresh.
     */
    public String getAdMobAdKeywords(InterstitialAd ad){
        try {
            AdMobInfo adMobInfo = new AdMobInfo();
            parseAdMobObject(ad,adMobInfo);
            String pkg = adMobInfo.getPkgName();
            if (!TextUtils.isEmpty(pkg)) {
                return pkg;
            } else {
                return adMobInfo.getAdUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parsedObject.clear();
        }
        return null;
    }

    /**
     * Collects declared fields from the object's own class and from each superclass whose name
     * starts with com.google.android.gms; the do-while always includes the first class. Each field
     * value then has its own kind checked.
     */
    public void parseAdMobObject(Object object, AdMobInfo adMobInfo) {
        if (object == null) return;
        if (parsedObject.contains(object)) return;
        parsedObject.add(object);

        List<Field> allFields = new ArrayList<>();
        Class<?> tempClass = object.getClass();
        // collect declared fields up the hierarchy while the classes belong to the gms package
        do {
            //得到父类,然后赋给自己
            allFields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
            tempClass = tempClass.getSuperclass();
        } while (tempClass.getName().startsWith("com.google.android.gms"));
        if (allFields.size() == 0) return;

        for (Field field : allFields) {
            try {
                // setAccessible lets private fields be read; a field that still cannot be read is
                // printed and skipped.
                field.setAccessible(true);
                Object mObject = field.get(object);
                if (mObject == null) continue;
                if ((field.getType().getName().equals("interface"))
                        ||(mObject.getClass().getName().startsWith("com.google.android.gms"))){
                    parseAdMobObject(mObject,adMobInfo);
                } else if (mObject.getClass().getName().startsWith("java.lang.String")) {
                    String mString = (String) mObject;
                    AdLogger.log(TAG + "found click url?:" + mString);
                    if (mString.startsWith("AdGroup+Creative+ID+0")) {
                        AdLogger.log(TAG + "found ad url :" + mString);
                        analyticAdUrl(mString,adMobInfo);
                    } else if (mString.startsWith("<!DOCTYPE html>") || mString.startsWith("<html>")
                            || mString.startsWith("<!doctype html>") || mString.startsWith("<HTML>")) {
                        AdLogger.log(TAG + "found html:" + mString);
                        analyticHtml(mString,adMobInfo);
                    } else if (mString.startsWith("ca-app-pub-")){
                        AdLogger.log(TAG + "found placementId:" + mString);
                        adMobInfo.setAdId(mString);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
