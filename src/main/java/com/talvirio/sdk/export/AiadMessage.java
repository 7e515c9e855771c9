package com.talvirio.sdk.export;

import android.content.Context;

/**
 * Text of the error codes the SDK hands to listeners.
 */
public class AiadMessage {

    /**
     * Any other code gives "unknown error:" plus the number, so 2005 gives "unknown error:2005".
     */
    public static String getMsg(Context context, int code) {
        switch (code) {
            case 2002:
                return "no ad source for this placement";
            case 2003:
                return "invalid url";
            case 2022:
                return "failed to open the url";
            default:
                return "unknown error:" + code;
        }
    }
}
