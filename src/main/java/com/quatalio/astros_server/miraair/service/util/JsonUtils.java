/*
 * Each response is a LinkedHashMap serialized by GsonUtils, so the keys come out in the order they
 * are put. The success helpers fill all five keys; failedJson gives only isSuccess and model.
 */
package com.quatalio.astros_server.miraair.service.util;

import com.blankj.utilcode.util.GsonUtils;
import com.quatalio.astros_server.miraair.service.web.ApiErrorCode;
import com.quatalio.astros_server.miraair.service.web.ReturnData;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web service's JSON envelope: isSuccess, errorCode, errorMsg, the box's model and the data.
 */
public class JsonUtils {

    public static String successfulJson(Object data) {
        return toJson(true, ApiErrorCode.ERR_SUCCESS.getErrorCode(), ApiErrorCode.ERR_SUCCESS.getErrorMsg(), data);
    }

    /**
     * Reports isSuccess true whatever code is passed, with data left null.
     */
    public static String successfulJson(int errorCode, String errorMsg) {
        return toJson(true, errorCode, errorMsg, null);
    }

    public static String failedJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("isSuccess", false);
        map.put("model", ReturnData.model);
        return GsonUtils.toJson(map);
    }

    /**
     * Taking a Type lets generic targets such as lists be read.
     */
    public static <T> T parseJson(String json, Type type) {
        return GsonUtils.fromJson(json, type);
    }

    private static String toJson(boolean isSuccess, int errorCode, String errorMsg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("isSuccess", isSuccess);
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        map.put("model", ReturnData.model);
        map.put("data", data);
        return GsonUtils.toJson(map);
    }
}
