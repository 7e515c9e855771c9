package com.talvirio.sdk.net.base;

import com.talvirio.sdk.common.context.BaseContext;

/**
 * Base of the requests that are sent on behalf of one context.
 */
public class BaseContextRequest<T extends BaseContext> {
    protected T context;

    /**
     * Keeps the given context as is, null included; subclasses can still replace the protected
     * field.
     */
    public BaseContextRequest(T context) {
        this.context = context;
    }

    public T getContext() {
        return context;
    }
}
