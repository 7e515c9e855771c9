package com.talvirio.sdk.adcache;

/**
 * Base of MediationCore; it carries no shared state or behaviour.
 */
public abstract class MediationBase {
}
