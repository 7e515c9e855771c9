/*
 * Callback pair reporting whether a config update succeeded or failed.
 */
package com.talvirio.sdk.crazycache.config;

public interface ConfigUpdateListener {

    void onUpdateSuccess();

    void onUpdateFailed();
}
