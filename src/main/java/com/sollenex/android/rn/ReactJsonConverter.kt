/*
 * Recursively copies org.json trees into React Native bridge containers. toWritableMap and
 * toWritableArray call each other for nested objects and arrays, so a JSON document of any depth
 * becomes matching WritableMap and WritableArray instances. Both methods route each value by its
 * runtime type, using the same branch order.
 */
package com.sollenex.android.rn

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONArray
import org.json.JSONObject

object ReactJsonConverter {
    fun toWritableMap(json: JSONObject): WritableMap {
        val map: WritableMap = WritableNativeMap()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Branch order matters: Int is tested before Double and before the Number catch-all,
            // so any other Number falls through to putDouble. For example, a Long 5000000000
            // becomes the double 5.0E9.
            when (val value = json.get(key)) {
                is JSONObject -> {
                    map.putMap(key, toWritableMap(json.getJSONObject(key)))
                }
                is JSONArray -> {
                    map.putArray(key, toWritableArray(json.getJSONArray(key)))
                }
                is Boolean -> {
                    map.putBoolean(key, json.getBoolean(key))
                }
                is Int -> {
                    map.putInt(key, json.getInt(key))
                }
                is Double -> {
                    map.putDouble(key, json.getDouble(key))
                }
                is String -> {
                    map.putString(key, json.getString(key))
                }
                // JSONObject.NULL is matched by equality rather than by type, and becomes a real
                // null on the JS side instead of the text "null" that the else branch would
                // produce.
                JSONObject.NULL -> {
                    map.putNull(key)
                }
                is Number -> {
                    map.putDouble(key, value.toDouble())
                }
                else -> {
                    map.putString(key, value.toString())
                }
            }
        }
        return map
    }

    fun toWritableArray(array: JSONArray): WritableArray {
        val writable: WritableArray = WritableNativeArray()
        for (i in 0 until array.length()) {
            // Mirrors toWritableMap but pushes by index, so the JSONArray's element order is kept.
            when (val any = array.get(i)) {
                is JSONObject -> {
                    writable.pushMap(toWritableMap(array.getJSONObject(i)))
                }
                is JSONArray -> {
                    writable.pushArray(toWritableArray(array.getJSONArray(i)))
                }
                is Boolean -> {
                    writable.pushBoolean(array.getBoolean(i))
                }
                is Int -> {
                    writable.pushInt(array.getInt(i))
                }
                is Double -> {
                    writable.pushDouble(array.getDouble(i))
                }
                is String -> {
                    writable.pushString(array.getString(i))
                }
                JSONObject.NULL -> {
                    writable.pushNull()
                }
                is Number -> {
                    writable.pushDouble(any.toDouble())
                }
                else -> {
                    writable.pushString(any.toString())
                }
            }
        }
        return writable
    }
}
