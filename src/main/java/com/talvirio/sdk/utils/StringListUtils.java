/*
 * Joins, splits and flattens lists of strings around a separator.
 */
package com.talvirio.sdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringListUtils {

    public static String join(ArrayList<String> items, String connector) {
        String result = "";
        if (items != null && items.size() > 0) {
            for (String item : items) {
                result += item + connector;
            }
            // Drops the last character, which is the trailing connector when it is one character
            // long: [a, b] with "," becomes "a,b," and then "a,b".
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }


    public static ArrayList<String> split(String items, String connector) {
        ArrayList<String> result = null;
        if (items != null ) {
            // String.split reads connector as a regular expression and drops trailing empty
            // pieces, so "a,b," with "," gives [a, b].
            String[]itemsArray = items.split(connector);
            result = new ArrayList<>(Arrays.asList(itemsArray));
        }

        return result;
    }

    public static String listToString(List<String> strings) {
        String result = null;
        if (strings != null && strings.size() > 0) {
            String str = strings.toString();
            // Strips the brackets of "[a, b]" and every space, including spaces inside items,
            // giving "a,b"; a null or empty list returns null.
            result = str.substring(1, str.length() - 1).replace(" ", "");
        }
        return result;
    }
}
