package com.cyvato.novelreader.Expand

import android.content.Context
import android.content.SharedPreferences
import com.cyvato.novelreader.Utils.FreeBookBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in SharedPreferences under [name]: a String, a Boolean, or an
 * ArrayList<FreeBookBean> stored as its JSON text. The preferences are fetched on first use, so
 * the delegate can be made before the context is attached.
 */
class AppPreferences<T>(private val context: Context, private val name: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(name, default) as T
        is Boolean -> prefs.getBoolean(name, default) as T
        else -> {
            val json = prefs.getString(name, null)
            if (json == null) default
            else Gson().fromJson<ArrayList<FreeBookBean>>(json, object : TypeToken<ArrayList<FreeBookBean>>() {}.type) as T
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> editor.putString(name, Gson().toJson(value))
        }
        editor.apply()
    }
}
