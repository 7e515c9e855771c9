package com.talvirio.sdk.entity;

/**
 * Body of a postback GET; carries no data.
 */
public class SDKCallBackRequestEntity {


}
