/*
 * Implements DDNSClient; because that interface declares nothing, the class has no body.
 */
package com.dalrira.serversdk.custom.ddns;

import com.dalrira.serversdk.custom.api.v1.ddns.DDNSClient;

public class DDNSClientImpl implements DDNSClient {

}
