/*
 * Declares no methods, so implementing it adds no callbacks.
 */
package com.talvirio.sdk.ads.listener;

public interface NoxMediaListener {
}
