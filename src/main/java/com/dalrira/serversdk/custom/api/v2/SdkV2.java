/*
 * Adds no members; it inherits every method of the SdkV1 contract.
 */
package com.dalrira.serversdk.custom.api.v2;

import com.dalrira.serversdk.custom.api.v1.SdkV1;

public interface SdkV2 extends SdkV1 {// V2 SDK的接口定义
}
