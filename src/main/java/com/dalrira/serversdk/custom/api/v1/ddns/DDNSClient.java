/*
 * Declares no methods; DDNSClientImpl implements it without adding any members.
 */
package com.dalrira.serversdk.custom.api.v1.ddns;

public interface DDNSClient {
}
