/*
 * Builds a request from the placement's cached ad size, the app info and the geo found up the
 * context chain, and posts it to the config url. On a usable reply it writes the placement to
 * every store before telling the listener. Each callback path ends in one listener call,
 * onUpdateFailed for transport failures and for replies without an ad type, onUpdateSuccess
 * otherwise.
 */
package com.talvirio.sdk.crazycache.config;

import android.content.Context;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.PlacementStore;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.utils.MmkvStore;

/**
 * Requests the config of a placement from the SSP and saves it where the mediation reads it:
 * CacheConfigManager, PlacementStore (and so AdPlacementManager) and the MMKV copy that a later
 * start may load at once.
 */
public class ConfigRequestContext extends BaseContext {

    public ConfigRequestContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }

    public void updateConfig(final String placementId, final ConfigUpdateListener listener) {
        SDKRequestEntity requestEntity = new SDKRequestEntity();
        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getTempConfig(placementId);
        // The size is sent only when a temp config with an ad size is cached; otherwise width and
        // height keep whatever SDKRequestEntity starts with.
        if (tempEntity != null && tempEntity.getAdSize() != null) {
            requestEntity.setW(tempEntity.getAdSize().getWidth());
            requestEntity.setH(tempEntity.getAdSize().getHeight());
        }
        // The app info comes from this context or a parent; when no level holds one, getAppInfo()
        // returns null and this line throws NullPointerException.
        requestEntity.initRequestEntity(getContext(), getAppInfo().getAppkey(), placementId, getAppInfo().getToken());
        // May be null when no level of the chain set a geo.
        requestEntity.setGeo(getGeo());

        DownloadManager.getInstance().request(RemoteSettings.configInfoUrl, requestEntity, PlacementEntity.class,
                new ResponseCallback<PlacementEntity>() {
                    @Override
                    public void onSuccess(NetResponse<PlacementEntity> response) {
                        PlacementEntity placement = response.getData();
                        // A reply without an ad type is no placement config (e.g. an error body).
                        if (placement == null || placement.getAdType() == null) {
                            if (listener != null) {
                                listener.onUpdateFailed();
                            }
                            return;
                        }
                        // Saving before onUpdateSuccess means a listener reading any of the stores
                        // sees the new placement.
                        savePlacement(placementId, placement);
                        if (listener != null) {
                            listener.onUpdateSuccess();
                        }
                    }

                    @Override
                    public void onFailure(NetResponse<PlacementEntity> response) {
                        if (listener != null) {
                            listener.onUpdateFailed();
                        }
                    }
                });
    }

    /**
     * Writes the placement to the cache, the placement store and the capping data in turn.
     */
    private void savePlacement(String placementId, PlacementEntity placement) {
        CacheConfigManager.getInstance().savePlacement(placementId, placement, false);
        CacheConfigManager.getInstance().refreshPoolFlags(placementId);
        PlacementStore.getInstance().putPlacement(placementId, placement);
        AdPlacementManager.getInstance().saveCappingData(getContext(), placementId);
        // Stored as JSON in the "mmkv_waterfall_config" store under "rc_config_" plus the id; for
        // example, placement "p1" is kept under "rc_config_p1".
        MmkvStore.getInstance(getContext()).putString("mmkv_waterfall_config", "rc_config_" + placementId,
                JsonUtils.toJson(placement));
    }
}
