/*
 * Backs Context properties with values in the default SharedPreferences. PreferenceDelegate looks
 * the value up under the expanded key and falls back to a computed default when the key is absent,
 * while each subclass supplies only its typed read and write. Writes go through an editor and
 * apply, which updates the in-memory preferences at once, so a read right after a write sees the
 * new value.
 */
package com.wellerio.android.jukebox.persisted

import android.content.Context
import android.content.SharedPreferences
import com.wellerio.android.jukebox.defaultSharedPreferences
import com.wellerio.android.jukebox.expandKey
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A setting in the default SharedPreferences under expandKey(key). While the key is unset it reads
 * as default, which is computed from the context on each such read.
 */
abstract class PreferenceDelegate<T>(private val key: String, private val default: (Context) -> T) :
    ReadWriteProperty<Context, T> {
    protected abstract fun SharedPreferences.read(key: String): T

    protected abstract fun SharedPreferences.Editor.write(key: String, value: T): SharedPreferences.Editor

    override fun getValue(thisRef: Context, property: KProperty<*>): T {
        val preferences = thisRef.defaultSharedPreferences
        val expanded = thisRef.expandKey(key)
        // The typed getter's own fallback, such as false or 0, never shows, because read runs only
        // after contains has found the key.
        return if (preferences.contains(expanded)) preferences.read(expanded) else default(thisRef)
    }

    override fun setValue(thisRef: Context, property: KProperty<*>, value: T) {
        // The key is expanded on every write as on every read, so both always address the same
        // stored entry.
        thisRef.defaultSharedPreferences.edit().write(thisRef.expandKey(key), value).apply()
    }
}

/**
 * The fixed default is wrapped in a lambda that ignores the context.
 */
class BooleanPreferenceDelegate(key: String, default: Boolean) : PreferenceDelegate<Boolean>(key, { default }) {
    override fun SharedPreferences.read(key: String) = getBoolean(key, false)

    override fun SharedPreferences.Editor.write(key: String, value: Boolean) = putBoolean(key, value)
}

/**
 * The primary constructor takes a default computed from the context; the secondary one wraps a
 * fixed Int for settings that do not need it.
 */
class IntegerPreferenceDelegate(key: String, default: (Context) -> Int) : PreferenceDelegate<Int>(key, default) {
    constructor(key: String, default: Int) : this(key, { default })

    override fun SharedPreferences.read(key: String) = getInt(key, 0)

    override fun SharedPreferences.Editor.write(key: String, value: Int) = putInt(key, value)
}

class LongPreferenceDelegate(key: String, default: Long) : PreferenceDelegate<Long>(key, { default }) {
    override fun SharedPreferences.read(key: String) = getLong(key, 0L)

    override fun SharedPreferences.Editor.write(key: String, value: Long) = putLong(key, value)
}

/** Writing null removes the setting, so it reads as its default again. */
class StringPreferenceDelegate(key: String, default: String?) : PreferenceDelegate<String?>(key, { default }) {
    override fun SharedPreferences.read(key: String) = getString(key, null)

    override fun SharedPreferences.Editor.write(key: String, value: String?) = putString(key, value)
}
