// Small replacement of the maker's library.
package com.melnelor.bdf.base.common.result;

import com.alibaba.fastjson2.JSONObject;

public class Result {

    public static String success() {
        return success(null);
    }

    public static String success(Object data) {
        JSONObject json = new JSONObject();
        json.put("status", "success");
        json.put("data", data);
        return json.toJSONString();
    }
}
