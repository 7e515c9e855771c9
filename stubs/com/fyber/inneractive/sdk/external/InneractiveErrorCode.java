// Stand-in for the Fyber / DT Exchange SDK (not available here): why a request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    /**
     * The only value here; the real enum has many more codes.
     */
    NO_FILL
}
