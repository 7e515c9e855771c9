/*
 * A callback with two outcomes, onSuccess and onFailed, neither taking arguments.
 */
package com.talvirio.sdk.rcconfig;

public interface OnConfigCompleteListener {

    void onSuccess();

    void onFailed();
}
