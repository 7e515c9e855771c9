/*
 * Pulls single attribute values out of ad HTML with regular expressions, one public method per
 * meta name, all sharing findMetaContent. parsePreLoadCount goes further and turns a bracketed
 * comma list into an item count.
 */
package com.talvirio.sdk.ads;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the content of named meta tags from ad HTML.
 */
public class HtmlMetaParser {

    /**
     * Each pattern expects name before content and allows at most one whitespace character after
     * "meta" and before "content". It captures lazily up to the next double quote behind a
     * lookbehind, so group 0 is the bare value.
     */
    public static String parseClickUrl(String html){
        String regex = "(?<=meta\\s?name=\\\"click_url\\\"\\s?content=\\\").*?(?=\\\")";
        return findMetaContent(regex , html);
    }

    /**
     * Returns only the first match in the HTML, or null when there is none.
     */
    private static String findMetaContent(String regex, String html){
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String result = matcher.group(0);
            return result;
        }
        return null;
    }

    public static String parseClickUrlS2s(String html){
        String regex = "(?<=meta\\s?name=\\\"click_url_s2s\\\"\\s?content=\\\").*?(?=\\\")";
        return findMetaContent(regex , html);
    }
    public static String parseGooglePlayS2s(String html){
        String regex = "(?<=meta\\s?name=\\\"google_play_s2s\\\"\\s?content=\\\").*?(?=\\\")";
        return findMetaContent(regex , html);
    }
    public static String parseJumpType(String html){
        String regex = "(?<=meta\\s?name=\\\"jump_type\\\"\\s?content=\\\").*?(?=\\\")";
        return findMetaContent(regex , html);
    }
    /**
     * Counts the comma-separated items in the "preLoad" value; a missing tag or any exception
     * gives 0.
     */
    public static int parsePreLoadCount(String html){
        try{
            String regex = "(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")";
            String result = findMetaContent(regex , html);
            if(result == null){
                return 0;
            }
            // Drops the first and last characters, so "[a,b,c]" becomes "a,b,c" and counts 3. "[]"
            // counts 1, and an empty value throws and yields 0.
            result = result.substring(1, result.length() - 1);
            return result.split(",").length;
        }catch(Exception e){
            return 0;
        }
    }

}
