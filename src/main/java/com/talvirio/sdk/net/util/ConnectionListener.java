/*
 * Receives 1 for connected or 0 for not connected from NetworkUtils' receiver.
 */
package com.talvirio.sdk.net.util;

public interface ConnectionListener {

    void onConnectionChanged(int status);
}
