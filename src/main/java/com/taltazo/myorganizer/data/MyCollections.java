/*
 * Keeps the in-memory list of collections and mirrors it into user settings: the myCollections key
 * holds the non-system labels joined by newlines, and one apps_<label> key per collection holds
 * its package names joined by newlines. The list is read lazily by getCollections;
 * syncCollectionWithContainedApps then drops packages no longer present, and save rewrites app
 * lists only for collections marked dirty. System collections are removed on sync and never
 * persisted. All public methods except findCollection are synchronized on the instance.
 */
package com.taltazo.myorganizer.data;

import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.CollectionModel;
import com.taltazo.myorganizer.model.ItemModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * list of collections, persisted in the user settings
 */
public class MyCollections {

    private ArrayList<CollectionModel> mCollections;

    public static int ERR_SUCCEED = 0;
    public static int ERR_DUPLICATE = 1;
    public static int ERR_DUP_CASEINSENSITIVE = 2;
    public static int ERR_INVALID_INPUT = 3;
    private static String COLLECTION_SEPARATOR="\n";
    private static String APP_SEPARATOR="\n";

    /**
     * Places a system collection first; if both arguments are system it still returns -1,
     * otherwise labels are compared with the default-locale Collator.
     */
    private static final Comparator<CollectionModel> ALPHA_COMPARATOR_COLLECTIONS = new Comparator<CollectionModel>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(CollectionModel collection1, CollectionModel collection2) {
            return   collection1.isSystem() ? -1 :
                    collection2.isSystem()? 1 :
                    sCollator.compare(collection1.getLabel(), collection2.getLabel());
        }
    };


    public synchronized boolean areCollectionsLoaded() {
        // False both before the first load and when the loaded list is empty.
        return mCollections != null && !mCollections.isEmpty();
    }

    /**
     * Loads from settings on the first call; when nothing is stored it falls back to an empty
     * list, so the result is never null.
     */
    public synchronized ArrayList<CollectionModel> getCollections() {

        if (mCollections == null) {
            mCollections = readSavedCollections();
        }

        if (mCollections == null) {
            mCollections = new ArrayList<>();
        }

        return mCollections;
    }

    /**
     * Does nothing until getCollections has loaded the list. Each non-system collection is emptied
     * and refilled with only those saved packages found in appsList, linking each found AppModel
     * back to it; appsList entries must be AppModel instances because of the cast.
     */
    public synchronized void syncCollectionWithContainedApps(List<ItemModel> appsList) {
        if (mCollections == null) {
            return;
        }

        boolean anyDirty = false;
        ListIterator<CollectionModel> li = mCollections.listIterator();
        while (li.hasNext()) {
            CollectionModel cm = li.next();
            if (cm.isSystem()) {
                // Removed here because the caller rebuilds the system collection from the
                // installed apps and adds it again.
                li.remove();  // system apps always regenerated
                continue;
            }

            List<String> appsIn1Collection = cm.getAppList();

            cm.removeAllApps();
            for (String pkg : appsIn1Collection) {
                int idx;
                AppModel appModel = null;

                // now to see if app is in appsList
                for (idx = 0; idx < appsList.size(); idx ++) {
                    appModel = (AppModel)appsList.get(idx);
                    if (appModel.getApplicationPackageName().equals(pkg)) {
                        break;
                    }
                }

                // idx only reaches appsList.size() when the search found no match, meaning the
                // package is gone; the collection is marked dirty so save rewrites its shorter app
                // list.
                if (idx < appsList.size()) {
                    appModel.addCollection(cm);
                    cm.addApp(pkg);
                } else {
                    cm.setDirty(true);
                    anyDirty = true;
                }
            }
        }

        if (anyDirty) {
            save();
        }
    }

    /**
     * Appends without a duplicate check, sort or save; the list must already be loaded, for
     * example by a prior getCollections call.
     */
    public synchronized void addCollection(CollectionModel cm) {
        mCollections.add(cm);
    }

    /**
     * Returns one of the ERR_ codes. With an existing Games, adding Games gives ERR_DUPLICATE,
     * adding games gives ERR_DUP_CASEINSENSITIVE, and a null or empty name gives
     * ERR_INVALID_INPUT; only a new name is added, sorted into place and saved.
     */
    public synchronized int addCollection(String add) {
        if (add == null || add.isEmpty()) {
            return ERR_INVALID_INPUT;
        }

        if (mCollections == null) {
            mCollections = getCollections();
        }

        for (CollectionModel cm : mCollections) {
            // collection names are case insensitive
            if (cm.getLabel().compareToIgnoreCase(add) == 0) {
                return (cm.getLabel().equals(add) ? ERR_DUPLICATE : ERR_DUP_CASEINSENSITIVE);
            }
        }

        mCollections.add(new CollectionModel(add));
        sort();
        save();
        return ERR_SUCCEED;
    }

    /**
     * Removes the first collection whose label matches ignoring case, saves the remaining labels
     * and clears the apps_ key built from the given name.
     */
    public synchronized boolean removeCollection(String remove) {
        if (remove == null ||remove.isEmpty()) {
            return false;
        }

        if (mCollections == null) {
            mCollections = getCollections();
        }

        for (Iterator<CollectionModel> it = mCollections.iterator(); it.hasNext(); ) {
            CollectionModel cm = it.next();
            if (cm.getLabel().compareToIgnoreCase(remove) == 0) {
                it.remove();
                save();
                Data.userSettings().appsInCollection(remove).set(null);
                return true;
            }
        }

        return false;
    }

    /**
     * Matches ignoring case but passes over any collection whose label equals skip's exactly, so
     * with collections Work and Games, findCollection("work", Work) returns null while
     * findCollection("games", Work) returns Games.
     */
    public CollectionModel findCollection(String collection, CollectionModel skip) {
        if (collection == null || collection.isEmpty()) {
            return null;
        }

        if (mCollections == null) {
            mCollections = getCollections();
        }

        for (CollectionModel model : mCollections) {
            if (model.getLabel().compareToIgnoreCase(collection) == 0
                    && !(skip != null && model.getLabel().equals(skip.getLabel()))) {
                return model;
            }
        }

        return null;
    }

    public synchronized void save() {
        if (mCollections == null) {
            return;
        }

        // Every non-system label is listed, while saveCollection writes the app list of dirty ones
        // only. With no non-system collections the joined string is empty, which Setting.set turns
        // into removing the key.
        StringBuffer sb = new StringBuffer();
        for (CollectionModel cm : mCollections) {
            if (!cm.isSystem()) {
                saveCollection(cm);

                if (sb.length() > 0) {
                    sb.append(COLLECTION_SEPARATOR);
                }

                sb.append(cm.getLabel());
            }
        }

        Data.userSettings().myCollections().set(sb.toString());
    }

    private void saveCollection(CollectionModel collection) {
        if (collection == null || !collection.isDirty() || collection.isSystem()) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (String pkg : collection.getAppList()) {
            if (sb.length() > 0) {
                sb.append(APP_SEPARATOR);
            }

            sb.append(pkg);
        }

        Data.userSettings().appsInCollection(collection.getLabel()).set(sb.toString());
        collection.setDirty(false);
    }

    public synchronized void sort() {
        // mCollections must already be loaded; this is not checked here.
        Collections.sort(mCollections, ALPHA_COMPARATOR_COLLECTIONS);
    }

    /**
     * Returns null when the myCollections key is absent. A stored value of Work and Games joined
     * by a newline yields two collections, each filled from its apps_Work or apps_Games key; a
     * missing or empty app key leaves that collection empty.
     */
    private ArrayList<CollectionModel> readSavedCollections() {
        String strCollections = Data.userSettings().myCollections().get();
        if (strCollections == null) {
            return null;
        }

        ArrayList<CollectionModel> collections = new ArrayList<>();
        String[] collectionsArray = strCollections.split(COLLECTION_SEPARATOR);
        for (String sc : collectionsArray) {
            CollectionModel cm = new CollectionModel(sc);
            collections.add(cm);

            String strSavedApps = Data.userSettings().appsInCollection(sc).get();
            if (strSavedApps == null || strSavedApps.isEmpty()) {
                continue;
            }

            String[] appsArray = strSavedApps.split(APP_SEPARATOR);
            for (String sa  : appsArray) {
                cm.addApp(sa);
            }
        }

        return collections;
    }
}
