// Small replacement of the maker's library.
package com.melnelor.bdf.util.base;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;

public class JsonUtil {

    public static boolean isArray(String text) {
        try {
            return JSON.parse(text) instanceof JSONArray;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
