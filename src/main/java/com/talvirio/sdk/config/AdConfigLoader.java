package com.talvirio.sdk.config;

import android.content.Context;

import com.talvirio.sdk.rcconfig.OnConfigCompleteListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.util.ArrayList;

/**
 * Loads the remote config at init: fetches and activates Remote Config, then re-reads the RTA
 * settings and keeps the list of packages to check.
 */
public class AdConfigLoader {

    private static AdConfigLoader instance;

    /**
     * Replaced on each successful load; a failed load keeps the previous list.
     */
    private ArrayList<String> rtaCheckPkgs;

    public static synchronized AdConfigLoader getInstance() {
        if (instance == null) {
            instance = new AdConfigLoader();
        }
        return instance;
    }

    /**
     * The listener may be null. Only onSuccess updates the stored package list.
     */
    public void loadConfig(Context context, final OnConfigCompleteListener listener) {
        RCConfigManager.getInstance().fetchRCConfig(new OnConfigCompleteListener() {
            @Override
            public void onSuccess() {
                RCConfigManager.getInstance().getRTAConfig();
                rtaCheckPkgs = RCConfigManager.getInstance().getRTACheckPkgs();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * The packages of the last successful load; null before one.
     */
    public ArrayList<String> getRTACheckPkgs() {
        return rtaCheckPkgs;
    }
}
