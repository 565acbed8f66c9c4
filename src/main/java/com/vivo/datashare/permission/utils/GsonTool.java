package com.vivo.datashare.permission.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * a simple class of gson tool.
 * they are all static methods.
 *
 */
public class GsonTool {

    /**
     * Transform json to object.
     * @param json the object represent of json params.
     * @param clz the class of the object.
     * @param <T> the generics of class.
     * @return object of json.
     */
    public static <T> T fromJson(final String json, final Class<T> clz) {
        return fromJson(json, clz, false);
    }

    /**
     * Transform json to object.
     * @param json the object represent of json params.
     * @param clz the class of the object.
     * @param serializeNulls not used.
     * @param <T> the generics of class.
     * @return object of json.
     */
    public static <T> T fromJson(final String json, final Class<T> clz, final boolean serializeNulls) {
        // Null and empty input both return null without parsing, so callers must handle a null
        // result as well as any exception the parser throws.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A new parser is built on every call, so nothing configured here is kept between calls;
        // the serializeNulls flag is ignored.
        return new GsonBuilder().create().fromJson(json, clz);
    }

    /**
     * Transform json to object.
     * @param json the object represent of json params.
     * @param type the class of the object.
     * @param <T> the generics of class.
     * @return object of json.
     */
    public static <T> T fromJson(final String json, final Type type) {
        return fromJson(json, type, false);
    }

    /**
     * Transform json to object.
     * @param json the object represent of json params.
     * @param type the class of the object.
     * @param serializeNulls not used.
     * @param <T> the generics of class.
     * @return object of json.
     */
    public static <T> T fromJson(final String json, final Type type, final boolean serializeNulls) {
        // Same rule as the Class overload: null or empty json yields null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Taking a Type lets generic targets such as lists be parsed, which a plain Class cannot
        // describe.
        return new GsonBuilder().create().fromJson(json, type);
    }

    /**
     * Transform object to json.
     * @param src the object represent of encode json.
     * @return decodeStr json.
     */
    public static String toJson(final Object src) {
        // A fresh serializer per call, built without the extra setup used for parsing.
        return new Gson().toJson(src);
    }

}
