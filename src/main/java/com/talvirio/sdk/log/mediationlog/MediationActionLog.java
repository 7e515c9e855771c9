/*
 * A lazily created singleton. It reports nothing until initMediationActionLog has stored a
 * context. Each report builds a base action-log entity, adds the mediation fields and hands it to
 * the context registered under the mediation action-log key.
 */
package com.talvirio.sdk.log.mediationlog;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.SDKActionLogRequestEntity;
import com.talvirio.sdk.log.ActionLogReporter;

/**
 * Reports mediation events: 3000 request, 3001 fill, 3002 impression, 3003 click.
 */
public class MediationActionLog {
    /**
     * Declared volatile for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile MediationActionLog instance;
    private BaseContext context;

    public static MediationActionLog getInstance() {
        if (instance == null) {
            synchronized (MediationActionLog.class) {
                if (instance == null) {
                    instance = new MediationActionLog();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before mediationActionLog, because until then every report is dropped without
     * a sign.
     */
    public void initMediationActionLog(BaseContext context) {
        this.context = context;
    }

    public void mediationActionLog(int actionType, int adSourceFlag, String placementId, String adUnitId,
                                   String appId, String bidRequestId, String configSessionId) {
        MediationActionLogContext logContext =
                (MediationActionLogContext) ContextProxy.getNoxContext("aiad_mediation_action_log_context");
        // The report is dropped, with no error or log line, when the stored context, its app info
        // or the registered log context is missing.
        if (context == null || context.getAppInfo() == null || logContext == null) {
            return;
        }
        // MainContext gives ActionLogReporter the same context as this class.
        SDKActionLogRequestEntity requestEntity = ActionLogReporter.getInstance().buildBaseRequest();
        // These six fields are the only per-event data, and everything else comes from the base
        // request.
        requestEntity.setPlacementId(placementId);
        requestEntity.setBidRequestId(bidRequestId);
        requestEntity.setAdSource(adSourceFlag);
        requestEntity.setAdUnitId(adUnitId);
        requestEntity.setAppId(appId);
        requestEntity.setConfigSessionId(configSessionId);
        logContext.actionLog(actionType, requestEntity);
    }
}
