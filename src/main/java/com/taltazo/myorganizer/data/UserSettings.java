/*
 * Builds Setting objects over the private settings_user preferences file, one method per stored
 * key, each call returning a fresh Setting bound to that key and its default.
 */
package com.taltazo.myorganizer.data;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {

    private SharedPreferences m_prefs;
    /**
     * Values of displayAppCollection: collections plus only the apps outside any collection,
     * collections plus all apps, or plain apps only, as LoaderApps reads them.
     */
    public static final int DISPLAY_APPS_IN_COLLECTION =                0;
    public static final int DISPLAY_APPS_AND_COLLECTION =               1;
    public static final int DISPLAY_APPS_NO_COLLECTION =                2;
    private static final String APPS_PREFIX = "apps_"; // used to remember apps in each collection, example: "apps_collection1"

    UserSettings(Context ctxt) {
        m_prefs = ctxt.getSharedPreferences("settings_user", Context.MODE_PRIVATE);
    }

    public Setting<Integer> displayAppCollection() {
        return new Setting<Integer>(m_prefs,
                "displayAppCollection",
                DISPLAY_APPS_IN_COLLECTION); // one of the DISPLAY_APPS_* values
    }

    public Setting<String> myCollections() {
        return new Setting<String>(m_prefs,
                "myCollections",
                null);
    }

    /**
     * The stored key string must stay exactly as written, or the flag set after the first
     * special-collection pass would read false again.
     */
    public Setting<Boolean> specialCollectionsProcessed() {
        return new Setting<Boolean>(m_prefs,
                "spcecialCollectionsProcessed",
                false);
    }

    public Setting<String> appsInCollection(String collection) {
        // For a collection named Work the key is apps_Work, matching what MyCollections reads and
        // writes.
        String key = APPS_PREFIX + collection;
        return new Setting<String>(m_prefs,
                key,
                null);
    }

    public Setting<String> expandedCollection() {
        return new Setting<String>(m_prefs,
                "expandedCollection",
                null);
    }

    public Setting<Boolean> showEmptyCollections() {
        return new Setting<Boolean>(m_prefs,
                "showEmptyCollections",
                true);
    }
}
