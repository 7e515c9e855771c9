/*
 * Callback that reports either a failure with a code and message, or a typed success result.
 */
package com.talvirio.sdk.adcache;

public interface ExecutorCallback<T> {

    void onExecutorFailed(int errCode, String msg);

    void onExecutorSuccess(T target);

}
