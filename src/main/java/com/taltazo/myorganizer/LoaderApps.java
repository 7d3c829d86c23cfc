package com.taltazo.myorganizer;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.data.MyCollections;
import com.taltazo.myorganizer.data.UserSettings;
import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.CollectionModel;
import com.taltazo.myorganizer.model.ItemModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A custom Loader that loads all of the installed applications.
 */
public class LoaderApps extends AsyncTaskLoader<ArrayList<ItemModel>> {

    final PackageManager mPm;
    ArrayList<ItemModel> mItemList;
    PackageIntentReceiver mPackageObserver;

    /**
     * Order: the system collection first, then other collections, then apps; within each group by
     * the locale's collator on the label.
     */
    public static final Comparator<ItemModel> ALPHA_COMPARATOR = new Comparator<ItemModel>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(ItemModel object1, ItemModel object2) {
            return
                    object1 instanceof CollectionModel && ((CollectionModel)object1).isSystem() ? -1 :
                    object2 instanceof CollectionModel && ((CollectionModel)object2).isSystem() ? 1 :
                    object1 instanceof CollectionModel && !(object2 instanceof CollectionModel) ? -1 :
                    !(object1 instanceof CollectionModel) && object2 instanceof CollectionModel ? 1 :
                    sCollator.compare(object1.getLabel(), object2.getLabel());
        }
    };

    public LoaderApps(Context context) {
        super(context);
        
        mPm = context.getPackageManager();
    }

    @Override 
    public ArrayList<ItemModel> loadInBackground() {

        // Flag 0 asks for the basic info only. A null result is treated as no apps installed.
        List<ApplicationInfo> apps = mPm.getInstalledApplications(0);
        if (apps == null) {
            apps = new ArrayList<>();
        }

        final Context context = getContext();
        CollectionModel collectionSystem = new CollectionModel(CollectionModel.SYSTEM);
        CollectionModel collectionTools = new CollectionModel(CollectionModel.TOOLS);
        CollectionModel collectionFB = new CollectionModel(CollectionModel.FACEBOOK);
        CollectionModel collectionGoogle = new CollectionModel(CollectionModel.GOOGLE);
        CollectionModel collectionYahoo = new CollectionModel(CollectionModel.YAHOO);
        boolean processSpecialCollections = !Data.userSettings().specialCollectionsProcessed().get();

        // Create corresponding array of entries and load their labels.
        ArrayList<ItemModel> appsList = new ArrayList<ItemModel>();
        ApplicationInfo selfApp = getContext().getApplicationInfo();
        for (int i=0; i<apps.size(); i++) {
            ApplicationInfo appInfo = apps.get(i);
            String pkg = appInfo.packageName;

            // Check it has a icon (is a launch-able app)
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            // Packages without a launch intent get no icon. They are skipped entirely and never
            // join any collection.
            if (launchIntent != null) {
                AppModel app = new AppModel(pkg);
                app.loadLabel(context, appInfo);
                appsList.add(app);

                // The System collection is rebuilt from this flag on every load. It is never read
                // from storage.
                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (isSystemApp) {
                    collectionSystem.addApp(pkg);
                    app.addCollection(collectionSystem);
                }

                if (processSpecialCollections) {
                    if (selfApp.packageName.equals(pkg)) {
                        collectionTools.addApp(pkg);
                        app.addCollection(collectionTools);
                    }
                    createSpecialCollections(collectionFB, collectionGoogle, collectionYahoo, appInfo, app);
                }
            }
        }

        MyCollections myCollections = Data.getMyCollections();
        // Called for its side effect of loading the saved collections into memory. Sync on the
        // next line returns early if they are not loaded.
        myCollections.getCollections();
        // Must run before the System collection is added, because sync removes every system
        // collection it finds.
        myCollections.syncCollectionWithContainedApps(appsList);
        myCollections.addCollection(collectionSystem); // system collection is always regenerated

        if (processSpecialCollections) {
            myCollections.addCollection(collectionTools);
            addSpecialCollections(myCollections, collectionFB, collectionGoogle, collectionYahoo);
            myCollections.save();
            Data.userSettings().specialCollectionsProcessed().set(true);
        }

        // prepare displayItemList
        ArrayList<ItemModel> displayItemList = new ArrayList<>();
        // Any value other than the two collection modes, such as DISPLAY_APPS_NO_COLLECTION, shows
        // the plain app list.
        int displayAppCollection = Data.userSettings().displayAppCollection().get();
        if (displayAppCollection == UserSettings.DISPLAY_APPS_IN_COLLECTION ||
                       displayAppCollection == UserSettings.DISPLAY_APPS_AND_COLLECTION) {
            boolean showEmptyCollections = Data.userSettings().showEmptyCollections().get();
            for (CollectionModel one:myCollections.getCollections()) {
                if (showEmptyCollections || !one.isEmpty()) {
                    displayItemList.add(one);
                }
            }

            for (ItemModel im:appsList) {
                // The cast holds because appsList only ever receives AppModel entries.
                AppModel am = (AppModel)im;
                // In IN_COLLECTION mode an app that belongs to a collection is listed only inside
                // it. AND mode lists every app at top level too.
                if (displayAppCollection == UserSettings.DISPLAY_APPS_AND_COLLECTION || !am.isInCollection()) {
                    displayItemList.add(am);
                }
            }
        } else {
            // This aliases appsList, so the sort below reorders appsList itself.
            displayItemList = appsList;
        }

        // Sorts the shared in-memory collection list in place, so other users of MyCollections see
        // it reordered.
        myCollections.sort();
        Collections.sort(displayItemList, ALPHA_COMPARATOR);

        return displayItemList;
    }

    /**
     * Matches on the lowercased package name but stores the name as installed. The first match
     * wins. A package containing both "facebook" and "yahoo" joins Facebook only.
     */
    private void createSpecialCollections(CollectionModel fb, CollectionModel google, CollectionModel yahoo, ApplicationInfo appInfo, AppModel app) {
        String pkg = appInfo.packageName.toLowerCase();

        if (pkg.contains("facebook")) {
            fb.addApp(appInfo.packageName);
            app.addCollection(fb);
        } else if (pkg.contains("com.google.android")) {
            // don't use google system apps
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                google.addApp(appInfo.packageName);
                app.addCollection(google);
            }
        } else if (pkg.contains("yahoo")) {
            yahoo.addApp(appInfo.packageName);
            app.addCollection(yahoo);
        }
    }

    /**
     * Empty special collections are not added. When fewer than two are non-empty, an empty "Games"
     * collection is added. For example, with only Google non-empty, count is 1, so Games is added.
     */
    private void addSpecialCollections(MyCollections myCollections, CollectionModel fb, CollectionModel google, CollectionModel yahoo) {
        int count = 0;
        if (!fb.isEmpty()) {
            myCollections.addCollection(fb);
            count++;
        }
        if (!google.isEmpty()) {
            myCollections.addCollection(google);
            count++;
        }
        if (!yahoo.isEmpty()) {
            myCollections.addCollection(yahoo);
            count++;
        }

        if (count < 2) {
            myCollections.addCollection(new CollectionModel(CollectionModel.GAMES));
        }
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override 
    public void deliverResult(ArrayList<ItemModel> apps) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (apps != null) {
                onReleaseResources(apps);
            }
        }
        ArrayList<ItemModel> oldApps = mItemList;
        // Cached so that onStartLoading can redeliver without a new load.
        mItemList = apps;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }

        // Release the resources associated with 'oldApps' if needed.
        if (oldApps != null) {
            onReleaseResources(oldApps);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override 
    protected void onStartLoading() {
        // Delivers any cached result first, creates the package observer once, then reloads only
        // if content changed or nothing is cached.
        if (mItemList != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mItemList);
        }

        // Start watching for changes in the app data.
        if (mPackageObserver == null) {
            // Kept until onReset unregisters it and clears the field.
            mPackageObserver = new PackageIntentReceiver(this);
        }

        // takeContentChanged also clears the changed flag, so one change triggers one reload.
        if (takeContentChanged() || mItemList == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override 
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override 
    public void onCanceled(ArrayList<ItemModel> apps) {
        super.onCanceled(apps);
        
        // At this point we can release the resources associated with 'apps'
        // if needed.
        onReleaseResources(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override 
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();
        
        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (mItemList != null) {
            // Clearing the cache makes the next start run a full load.
            onReleaseResources(mItemList);
            mItemList = null;
        }

        // Stop monitoring for changes.
        if (mPackageObserver != null) {
            getContext().unregisterReceiver(mPackageObserver);
            // Nulled so the next start registers a fresh receiver.
            mPackageObserver = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(ArrayList<ItemModel> apps) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
