/*
 * Each getter looks up the parent chain until a level holds a value, so child contexts share what
 * a parent sets unless they set their own. The chain lookup happens on every call, so a later
 * change on a parent is seen by its children.
 */
package com.talvirio.sdk.common.context;

import android.content.Context;

import com.talvirio.sdk.entity.KSAppEntity;

/**
 * Base of the SDK's context tree. A feature context keeps its parent, and what it does not hold
 * itself (Context, application context, app info, geo) is taken from the parent.
 */
public class BaseContext {

    protected Context context;
    protected BaseContext parentContext;

    private Context applicationContext;
    private KSAppEntity appInfo;
    private String geo;
    /**
     * Once true it stays true; nothing here resets it, so setContext is ignored for the rest of
     * this object's life.
     */
    private boolean contextStopped = false;

    public BaseContext(BaseContext parentContext, Context context) {
        this(parentContext, context, null);
    }

    public BaseContext(BaseContext parentContext, Context context, KSAppEntity appInfo) {
        this.parentContext = parentContext;
        this.context = context;
        this.appInfo = appInfo;
    }

    public Context getContext() {
        // For example, a child with no context whose parent holds A returns A; when no level holds
        // a context the result is null.
        if (context == null && parentContext != null) {
            return parentContext.getContext();
        }
        return context;
    }

    /**
     * Ignored once stopSetContext has been called.
     */
    public void setContext(Context context) {
        if (contextStopped) {
            return;
        }
        this.context = context;
    }

    public void stopSetContext() {
        contextStopped = true;
    }

    public Context getApplicationContext() {
        // The order is this level's explicit value, then the parent's result, and only at the root
        // the own context's application context; a child with its own context but with a parent
        // still delegates to the parent.
        if (applicationContext != null) {
            return applicationContext;
        }
        if (parentContext != null) {
            return parentContext.getApplicationContext();
        }
        return context != null ? context.getApplicationContext() : null;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public KSAppEntity getAppInfo() {
        // appInfo can only be given through the constructor, so a level built without it always
        // inherits.
        if (appInfo == null && parentContext != null) {
            return parentContext.getAppInfo();
        }
        return appInfo;
    }

    public String getGeo() {
        // A null geo means inherit; setGeo(null) on a child brings back the parent's value.
        if (geo == null && parentContext != null) {
            return parentContext.getGeo();
        }
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }
}
