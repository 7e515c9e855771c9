// Stand-in for AppLovin MAX's OpenWrap bridge (not available here): a log sink.
package com.applovin.mediation.openwrap;

public interface ALPubMaticOpenWrapLoggerListener {

    void log(String message);
}
