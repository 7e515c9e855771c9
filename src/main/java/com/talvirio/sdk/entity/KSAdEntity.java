package com.talvirio.sdk.entity;

/**
 * Payload of the open-ad result (Result<KSAdEntity>); carries no data.
 */
public class KSAdEntity {


}
