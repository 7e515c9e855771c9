/*
 * Hands a placement id back to the caller through waitBack.
 */
package com.talvirio.sdk.export.listener;

public interface OnWaitListener {

    void waitBack(String placementId);
}
