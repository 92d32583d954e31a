/*
 * Wraps one lazily created Gson so that JSON decoding and encoding report exceptions through
 * LogUtils.printThrowable. On failure the methods return null, or an empty string for toJson,
 * instead of throwing.
 */
package cc.alvador.lib.util

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type

object GsonUtils {
    private val gson: Gson by lazy { Gson() }

    /**
     * Takes a Type rather than a Class, so generic targets such as List<Foo> keep their type
     * arguments.
     */
    fun <T> fromJson(json: String, typeOfT: Type): T? {
        try {
            return gson.fromJson<T>(json, typeOfT)
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
            return null
        }
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        try {
            return gson.fromJson(json, clazz)
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
            return null
        }
    }

    /**
     * The text is parsed into a tree first, so asJsonArray throws unless the top level is an
     * array. Any failure drops the partly filled list and returns null.
     */
    fun <T> fromJsonList(json: String, clazz: Class<T>): List<T>? {
        val list = mutableListOf<T>()
        try {
            val jsonElements = JsonParser().parse(json)
            for (jsonElement in jsonElements.asJsonArray) {
                list.add(gson.fromJson(jsonElement, clazz))
            }
            return list
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
            return null
        }
    }

    fun toJson(obj: Any): String {
        try {
            return gson.toJson(obj)
        } catch (e: Exception) {
            LogUtils.printThrowable(e)
            return ""
        }
    }
}
