/*
 * Holds one installed app, keyed by its package name, and resolves its icon and display label
 * through the given Context's PackageManager. The package name is passed to ItemModel as the id,
 * and the label stays unset until loadLabel supplies one. The labels of collections the app is
 * added to are kept as strings, and isInCollection reports whether any were recorded.
 */
package com.taltazo.myorganizer.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Model to hold app information
 *
 */
public class AppModel extends ItemModel {
    private String mPackageName;
    private ArrayList<String> mCollectionList;

    public AppModel(String packageName) {
        super(packageName);
        mPackageName = packageName;
        mCollectionList = new ArrayList<>();
    }

    public String getApplicationPackageName() {
        return mPackageName;
    }

    /**
     * Looks the package up with no flags; on any failure, such as a package that is not installed,
     * it logs the error and returns the platform's default app icon instead.
     */
    public Drawable getIcon(Context context) {
        Drawable appIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo
                    (mPackageName, 0);
            appIcon = pm.getApplicationIcon(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            appIcon = context.getResources().getDrawable
                    (android.R.drawable.sym_def_app_icon);
        }
        return appIcon;
    }

    public void loadLabel(Context context, ApplicationInfo applicationInfo) {
        CharSequence appLabel = applicationInfo.loadLabel(
                context.getPackageManager());
        // A null label leaves any earlier label in place.
        if (appLabel != null) {
            mLabel = appLabel.toString();
        }
    }

    public boolean isInCollection() {
        return mCollectionList.size() != 0;
    }

    public boolean addCollection(CollectionModel collModel)
    {
        return mCollectionList.add(collModel.getLabel());
    }
}
