/*
 * Static access point to the application context, user settings and the single MyCollections
 * instance. setApplicationContext must run before the other getters, since they dereference the
 * stored weak reference.
 */
package com.taltazo.myorganizer.data;

import android.content.Context;

import java.lang.ref.WeakReference;

public class Data {

    private static WeakReference<Context> m_context;
    private static MyCollections mMyCollections;

    public static void setApplicationContext(Context appContext) {
        m_context = new WeakReference<Context>(appContext);
    }

    public static Context getApplicationContext() {
        return m_context.get();
    }

    public static UserSettings userSettings() {
        return new UserSettings(m_context.get());
    }

    /**
     * Synchronized so concurrent first calls still create only one MyCollections.
     */
    public static synchronized MyCollections getMyCollections() {
        if (mMyCollections == null) {
            mMyCollections = new MyCollections();
        }

        return mMyCollections;
    }
}
