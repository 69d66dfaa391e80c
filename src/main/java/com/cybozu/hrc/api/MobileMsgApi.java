/*
 * Reads and deletes a user's mobile messages through the SOAP endpoint that ApiLink selects for
 * this class name, using the ApiLink held by BaseApi. Each method fills a map keyed by user_id and
 * returns the server's raw response text.
 */
package com.cybozu.hrc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息接口
 * 
 */
public class MobileMsgApi extends BaseApi {

    public String getAllMsg(String hrcid) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", hrcid);
        Object result = getApiLink().access(getClass(), "get_all_msg_list",
                params);
        return result.toString();
    }

    public String getLatestMsg(String hrcid, Integer latest_id) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", hrcid);
        // latest_id is unboxed here, so a null value throws NullPointerException before any
        // request is sent.
        params.put("latest_id", Integer.toString(latest_id));

        Object result = getApiLink().access(getClass(), "get_latest_msg_list",
                params);
        return result.toString();
    }

    public String DelectMsg(String hrcid,Integer msg_id) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", hrcid);
        params.put("msg_id", Integer.toString(msg_id));
        
        Object result = getApiLink().access(getClass(), "delete_msg",
                params);
        return result.toString();
    }
}
