package com.talvirio.sdk.crazycache.entity;

/**
 * The last load request of a placement (size and native template type), reused by retries and paced requests.
 */
public class AdRequestTempEntity extends ConfigRequestTempEntity {


}
