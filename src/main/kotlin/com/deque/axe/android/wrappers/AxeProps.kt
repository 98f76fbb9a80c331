package com.deque.axe.android.wrappers

/**
 * The props a rule collects for one view, by name. Setting a null value removes the key.
 */
class AxeProps : LinkedHashMap<String, Any>() {
    operator fun set(key: String, value: Any?) {
        if (value == null) remove(key) else put(key, value)
    }

    fun <T> get(key: String, clazz: Class<T>): T? {
        val value = this[key]
        return if (clazz.isInstance(value)) clazz.cast(value) else null
    }
}
