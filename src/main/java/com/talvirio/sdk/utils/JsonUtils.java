/*
 * Turns an object into JSON with a new Gson; if Gson throws, it logs a warning and returns the
 * network package's JsonUtils.toJson result instead.
 */
package com.talvirio.sdk.utils;

import android.util.Log;

import com.google.gson.Gson;

public class JsonUtils
{
    public static String toJson2(Object object)
    {
        try
        {
            Gson gson = new Gson();
            return gson.toJson(object);
        }
        catch (Exception ex)
        {
            Log.w("TelnoNoSDK","object to json error:"+ ex.toString());
            return com.talvirio.sdk.net.util.JsonUtils.toJson(object);
        }


    }
}
