/*
 * Maps a service name to its domain; DDNSDomainResolver implements this.
 */
package com.dalrira.serversdk.custom.api.v1.ddns;

/**
 * 根据服务名获取域名的封装接口
 */
public interface DDNS {
    String getDomain(String serviceName);
}
