/*
 * Typed view of one SharedPreferences entry: get picks the typed getter from the runtime type of
 * the default value, and set picks the typed putter from the value's own type, committing with
 * apply.
 */
package com.taltazo.myorganizer.data;

import android.content.SharedPreferences;

public class Setting<T> {

    private SharedPreferences m_prefs;
    private String m_key;
    private T m_defValue;

    public Setting(SharedPreferences prefs,
                   String key, T defValue) {
        m_prefs = prefs;
        m_key = key;
        m_defValue = defValue;
    }

    @SuppressWarnings("unchecked")
    public T get() {

        Object v;
        if (m_defValue instanceof Boolean) {
            boolean defValue = ((Boolean) m_defValue).booleanValue();
            v = m_prefs.getBoolean(m_key, defValue);
        } else if (m_defValue instanceof Integer) {
            int defValue = ((Integer) m_defValue).intValue();
            v = m_prefs.getInt(m_key, defValue);
        } else if (m_defValue instanceof Long) {
            long defValue = ((Long) m_defValue).longValue();
            v = m_prefs.getLong(m_key, defValue);
        } else if (m_defValue instanceof Float) {
            float defValue = ((Float) m_defValue).floatValue();
            v = m_prefs.getFloat(m_key, defValue);
        } else if (m_defValue instanceof String || m_defValue == null) {
            String defValue = (String) m_defValue;
            v = m_prefs.getString(m_key, defValue);
        } else {
            v = null;
        }

        return (T) v;
    }

    public void set(T value) {
        SharedPreferences.Editor edit = m_prefs.edit();
        if (value instanceof Boolean) {
            edit.putBoolean(m_key, (Boolean)value);
        } else if (value instanceof Integer) {
            edit.putInt(m_key, (Integer)value);
        } else if (value instanceof Long) {
            edit.putLong(m_key, (Long)value);
        } else if (value instanceof Float) {
            edit.putFloat(m_key, (Float)value);
        } else if (value instanceof String) {
            // An empty string is not stored; the key is removed so a later get returns the
            // default.
            if (((String)value).isEmpty()) {
                edit.remove(m_key);
            } else {
                edit.putString(m_key, (String)value);
            }
        } else if (value == null) {
            edit.remove(m_key);
        }

        // apply writes in the background; a value of an unsupported type leaves the editor empty,
        // so nothing changes.
        edit.apply();
    }
}
