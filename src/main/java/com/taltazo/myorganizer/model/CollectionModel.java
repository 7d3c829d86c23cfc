/*
 * Holds a named collection of app package names and tracks changes through the dirty flag
 * inherited from ItemModel. The label given at construction also becomes the fixed id, so setLabel
 * renames without changing the id. Adding, removing or clearing apps marks it dirty; nothing here
 * clears the flag.
 */
package com.taltazo.myorganizer.model;

import java.util.ArrayList;

/**
 * Collection Model to hold collection information
 *
 */
public class CollectionModel extends ItemModel {
    public static final String SYSTEM = "System";
    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE = "Google";
    public static final String YAHOO = "Yahoo";
    public static final String GAMES = "Games";
    public static final String TOOLS = "Tools";

    private ArrayList<String> mAppList;

    /**
     * Unique label is used as an id
     *
     * @param label
     */
    public CollectionModel(String label) {
        super(label, label);
        mAppList = new ArrayList<>();
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public boolean containsApps(String appPkgName) {
        return mAppList.contains(appPkgName);
    }

    public boolean addApp(String appPkgName) {
        setDirty(true);
        return mAppList.add(appPkgName);
    }

    /**
     * Removes only the first matching entry, and marks dirty only when something was removed.
     */
    public boolean removeApp(String appPkgName) {
        boolean removed = mAppList.remove(appPkgName);
        if(removed) {
            setDirty(true);
        }
        return removed;
    }

    public void removeAllApps() {
        // Swaps in a new list, so a list earlier returned by getAppList keeps the old entries.
        mAppList = new ArrayList<>();
        setDirty(true);
    }

    public ArrayList<String> getAppList() {
        return mAppList;
    }

    public boolean isEmpty() {
        return (mAppList.size() == 0);
    }

    public boolean isSystem() {
        // Compares the current label, so renaming a collection to or from System changes this
        // result.
        return mLabel.equals(SYSTEM);
    }

    public boolean canBeModified() {
        return !isSystem();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
