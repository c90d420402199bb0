package com.ralvivan.function.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static <T> T fromJson(String jsonString, Class<T> cls){
        if(!isJson(jsonString))
            return null;
        return new b.b.b.f_2().a(jsonString, cls);
    }

    public static String toJson(Object object){
        return new b.b.b.f_2().a(object);
    }

    public static boolean isNotJson(String string) {
        return !isJson(string);
    }

    public static boolean isJson(String string){
        if(TextUtils.isEmpty(string))
            return false;
        try {
            new JSONObject(string);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
