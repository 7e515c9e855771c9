// Stand-in for the Amazon Publisher Services SDK (not available here): a failed bid request.
package com.amazon.device.ads;

/**
 * Carries no code or message, unlike the SDK's AdError.
 */
public class AdError {

    AdError() {
    }
}
