/*
 * Keeps one lazily created MediationCore, a MediationBase subclass, handed out by getInstance.
 */
package com.talvirio.sdk.adcache;

public class MediationCore extends MediationBase {

    public static MediationCore instance;

    public static MediationCore getInstance(){
        if (instance == null){
            instance = new MediationCore();
        }
        return instance;
    }

}
