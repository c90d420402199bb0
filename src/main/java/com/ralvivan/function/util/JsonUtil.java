/*
 * Gson-based conversions between JSON text and Java objects, with an org.json check that guards
 * single-object parsing.
 */
package com.ralvivan.function.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonUtil {
    /**
     * Returns null for null, empty or non-object text; a JSON array fails isJson and so also gives
     * null, which is why lists go through fromJsonList.
     */
    public static <T> T fromJson(String jsonString, Class<T> cls){
        if(!isJson(jsonString))
            return null;
        return new Gson().fromJson(jsonString, cls);
    }

    public static String toJson(Object object){
        return new Gson().toJson(object);
    }

    /**
     * A JSON array of cls objects; null for a null or empty string.
     */
    public static <T> List<T> fromJsonList(String jsonString, Class<T> cls){
        // TypeToken.getParameterized builds the List-of-cls type at run time, which a plain class
        // literal cannot express.
        return new Gson().fromJson(jsonString, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static <T> List<T> parseList(String jsonString, Class<T> cls){
        return fromJsonList(jsonString, cls);
    }

    public static boolean isNotJson(String string) {
        return !isJson(string);
    }

    /**
     * Accepts only text that parses as a JSON object; arrays, bare values and malformed text all
     * give false.
     */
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
