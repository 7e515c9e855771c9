/*
 * Listener with two callbacks, one when work starts and one when it completes.
 */
package com.talvirio.sdk.adcache;

public interface LifecycleListener {

    void onStart();

    void onComplete();

}
