package com.dalrira.serversdk.custom.api.v1.cloud;

import org.json.JSONObject;

/**
 * AppConf接口
 */
public interface AppConf {
    /**
     * 查询应用的配置信息
     */
    JSONObject queryConfig(String account, String Bcode, String Ecode, String serialNum);
}
