package open.pubmatic.adapter;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;

import java.util.Map;

/**
 * Static helpers shared by the listeners and request setup. One translates SDK error codes into
 * MAX error categories, and two copy recognised keys from a settings map onto an impression or a
 * request. Each settings key is applied only when its value has the expected type, so absent keys
 * or mismatched types leave the SDK object unchanged.
 */
public class PubMaticUtils {
    
    /**
     * Utility method to convert POBError to MaxAdapterError
     * @param error POBError object
     * @return MaxAdapterError object
     */
    public static MaxAdapterError toMaxError(POBError error) {
        MaxAdapterError maxError;
        
        // Only the seven listed codes get specific categories; anything else, such as 1006, falls
        // to INTERNAL_ERROR.
        switch (error.getErrorCode()) {
            case 1001:
                maxError = MaxAdapterError.BAD_REQUEST;
                break;
            case 1002:
                maxError = MaxAdapterError.NO_FILL;
                break;
            case 1003:
                maxError = MaxAdapterError.NO_CONNECTION;
                break;
            case 1004:
                maxError = MaxAdapterError.SERVER_ERROR;
                break;
            case 1005:
                maxError = MaxAdapterError.TIMEOUT;
                break;
            case 1011:
                maxError = MaxAdapterError.AD_EXPIRED;
                break;
            case 2002:
                maxError = MaxAdapterError.AD_NOT_READY;
                break;
            default:
                maxError = MaxAdapterError.INTERNAL_ERROR;
        }
        
        // The category picked above is wrapped together with the SDK's own code and message, so
        // the original details remain available in the MAX error.
        return new MaxAdapterError(maxError, error.getErrorCode(), error.getErrorMessage());
    }
    
    /**
     * Utility method to apply impression specific settings on OpenWrap SDK
     * @param impression POBImpression object
     * @param settings key-value pair of settings
     */
    public static void applyImpressionExtras(POBImpression impression, Map<String, Object> settings) {
        Object extra;
        
        // Settings must be non-null, since get is called on it directly; a "pm_zone_id" stored as
        // a non-String value is ignored.
        extra = settings.get("pm_zone_id");
        if (extra instanceof String) {
            impression.setPMZoneId((String) extra);
        }
        
        extra = settings.get("pm_test_creative_id");
        if (extra instanceof String) {
            impression.setTestCreativeId((String) extra);
        }
    }
    
    /**
     * Utility method to apply request specific settings on OpenWrap SDK
     * @param request POBRequest object
     * @param settings key-value pair of settings
     */
    public static void applyRequestSettings(POBRequest request, Map<String, Object> settings) {
        Object extra;
        
        // A flag given as the String "true" does not match Boolean, so test mode and bid summary
        // stay untouched.
        extra = settings.get("pm_test_mode");
        if (extra instanceof Boolean) {
            boolean testMode = (boolean) extra;
            request.enableTestMode(testMode);
            request.enableBidSummary(testMode);  // bid summary follows the test mode flag
        }
        
        extra = settings.get("pm_server_url");
        if (extra instanceof String) {
            request.setAdServerUrl((String) extra);
        }
        
        extra = settings.get("pm_enable_response_debugging");
        if (extra instanceof Boolean) {
            request.enableDebugState((Boolean) extra);
        }
        
        extra = settings.get("pm_version_id");
        // Other numeric boxes are excluded: a Long, or a String such as "3", given as the version
        // id is skipped silently.
        if (extra instanceof Integer) {
            request.setVersionId((int) extra);
        }
        
        extra = settings.get("pm_network_timeout");
        if (extra instanceof Integer) {
            request.setNetworkTimeout((int) extra);
        }
    }
}
